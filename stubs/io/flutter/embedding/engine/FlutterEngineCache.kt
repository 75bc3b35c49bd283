// A stand-in for io.flutter.embedding.engine.FlutterEngineCache, because the Flutter engine can't be
// had here. A process-wide map from an id to an engine, so screens can reuse the engine the
// application pre-warmed.
package io.flutter.embedding.engine

class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    @Synchronized
    fun put(engineId: String, engine: FlutterEngine) {
        engines[engineId] = engine
    }

    @Synchronized
    fun get(engineId: String): FlutterEngine? = engines[engineId]

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = instance
    }
}
