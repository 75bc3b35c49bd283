// A stand-in for io.flutter.embedding.engine.FlutterEngine, because the Flutter engine (and the Dart
// code it would run) can't be had here. It holds the one DartExecutor through which the host talks
// to the Dart side.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(context: Context) {
    val dartExecutor: DartExecutor = DartExecutor()
}
