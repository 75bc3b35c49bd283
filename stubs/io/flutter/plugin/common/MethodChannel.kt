// A stand-in for io.flutter.plugin.common.MethodChannel, because the Flutter engine can't be had
// here. A named channel over a BinaryMessenger: calls from the host are kept by the messenger, and
// the handler set here answers the calls the Dart side makes (see BinaryMessenger.deliver).
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    /** Sends a call to the Dart side, with no callback for its answer. */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.send(name, MethodCall(method, arguments))
    }

    /** Sets the handler for calls from the Dart side on this channel's name; null removes it. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setHandler(name, handler)
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /** The answer a handler gives to one call from the Dart side. */
    interface Result {
        fun success(result: Any?)
        /** Answers that the handler knows no such method. */
        fun notImplemented()
    }
}
