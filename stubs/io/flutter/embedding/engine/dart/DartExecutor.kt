// A stand-in for io.flutter.embedding.engine.dart.DartExecutor, because the Flutter engine and the
// Dart code can't be had here. It remembers which entrypoint was started and carries the
// BinaryMessenger that records what the host sends and lets a caller play the Dart side.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor internal constructor() {
    val binaryMessenger: BinaryMessenger = BinaryMessenger()

    /** The entrypoint started by executeDartEntrypoint, or null while no Dart code runs. */
    var runningEntrypoint: DartEntrypoint? = null
        private set

    /** Starts the entrypoint; an executor that already runs one ignores further calls. */
    @Synchronized
    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        if (runningEntrypoint == null) {
            runningEntrypoint = dartEntrypoint
        }
    }

    class DartEntrypoint(val dartEntrypointFunctionName: String) {
        companion object {
            /** The app's default entrypoint, Dart's main(). */
            @JvmStatic
            fun createDefault(): DartEntrypoint = DartEntrypoint("main")
        }
    }
}
