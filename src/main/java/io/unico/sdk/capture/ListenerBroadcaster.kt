/*
 * Turns each non-null string it handles into an update event for every listener the registry
 * returns, answering true, or null when the value is null.
 */
package io.unico.sdk.capture

class ListenerBroadcaster(
    private val source: ListenerRegistry
) : ValueHandler {
    private fun notifyListeners(value: String?): Boolean? {
        return if (value != null) {
            for (listener in source.listeners()) {
                listener.onEvent(EventKind.UPDATE.value(), value)
            }
            true
        } else {
            null
        }
    }

    /**
     * The cast accepts null but throws ClassCastException for any non-String data.
     */
    override fun handle(data: Any?): Any? = notifyListeners(data as String?)
}
