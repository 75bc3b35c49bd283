// A stand-in for io.flutter.plugin.common.MethodCall, because the Flutter engine can't be had here.
// One method call on a channel: the method name and its arguments, in either direction.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)
