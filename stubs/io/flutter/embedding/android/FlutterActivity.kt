// A stand-in for io.flutter.embedding.android.FlutterActivity, because the Flutter engine can't be
// had here. An Activity that, when created, takes the engine its subclass provides (or builds and
// starts one of its own when none is provided) and hands it to configureFlutterEngine. It shows no
// Flutter UI: the Dart side is missing.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugins.GeneratedPluginRegistrant

open class FlutterActivity : Activity() {
    private var engineBuiltHere = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = provideFlutterEngine(this) ?: FlutterEngine(this).also {
            engineBuiltHere = true
            it.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        }
        configureFlutterEngine(engine)
    }

    /** An engine for this activity to use; null makes the activity build its own. */
    open fun provideFlutterEngine(context: Context): FlutterEngine? = null

    /** Plugins are registered only on an engine this activity built; a provided one is left as is. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        if (engineBuiltHere) {
            GeneratedPluginRegistrant.registerWith(flutterEngine)
        }
    }
}
