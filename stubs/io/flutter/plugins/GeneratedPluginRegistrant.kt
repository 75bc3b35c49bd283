// A stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates from
// the Dart project's plugin list; that Dart project can't be had here. With no Dart project there
// are no plugins, so registering them leaves the engine as it is.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        // The plugin list of the missing Dart project is empty here: nothing to add to the engine.
    }
}
