/*
 * Hands a list of capture entries, with the shared channel's current value, to every receiver the
 * source supplies.
 */
package io.unico.sdk.capture

class ListDispatcher(private val source: ReceiverSource): ValueHandler {

    override fun handle(args: Any?): Boolean? {
        // Null args returns null with no dispatch; otherwise returns true.
        return ((args as List<CaptureEntry>?)?.let { list ->
            source.receivers().forEach {
                it.receive(DispatchChannel.Shared.current(), list)
            }
            true
        })
    }
}
