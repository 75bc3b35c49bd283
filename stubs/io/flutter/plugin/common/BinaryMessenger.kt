// A stand-in for io.flutter.plugin.common.BinaryMessenger, because the Flutter engine and the Dart
// side can't be had here. Synchronous and in memory, with no message codec: it keeps every call the
// host sends on each channel, in order (sentMessages), and plays the Dart side by handing a call to
// the handler the host set for a channel and giving back that handler's answer (deliver).
package io.flutter.plugin.common

class BinaryMessenger internal constructor() {
    private val sent = HashMap<String, MutableList<MethodCall>>()
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    @Synchronized
    internal fun send(channel: String, call: MethodCall) {
        sent.getOrPut(channel) { ArrayList() }.add(call)
    }

    @Synchronized
    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Every call the host sent on [channel] so far, oldest first. */
    @Synchronized
    fun sentMessages(channel: String): List<MethodCall> = sent[channel]?.toList() ?: emptyList()

    /**
     * Makes the call [method]([arguments]) from the Dart side on [channel]. The host's handler runs
     * on the calling thread; the returned Reply shows whether a handler was set, and whether and
     * with what it answered (an answer given later, from another thread, shows up there too).
     */
    fun deliver(channel: String, method: String, arguments: Any?): Reply {
        val handler = synchronized(this) { handlers[channel] }
        val reply = Reply(handler != null)
        handler?.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }

    class Reply internal constructor(val handlerFound: Boolean) : MethodChannel.Result {
        @Volatile
        var replied: Boolean = false
            private set
        @Volatile
        var value: Any? = null
            private set

        @Synchronized
        override fun success(result: Any?) {
            check(!replied) { "Reply already submitted" }
            value = result
            replied = true
        }

        @Synchronized
        override fun notImplemented() {
            check(!replied) { "Reply already submitted" }
            replied = true
        }
    }
}
