/*
 * Forwards each non-null CaptureEvent to every registered listener under the default key and
 * returns true, or returns null for a null event.
 */
package io.unico.sdk.capture

class EventBroadcaster(private val state: ListenerRegistry) : EventHandler<Any?, Any?> {
    private fun notifyListeners(event: CaptureEvent?): Boolean? {
        if (event == null) {
            return null
        }
        for (process in state.listeners()) {
            process.onEvent(EventKeys.Companion.defaultKey(), event)
        }
        return true
    }

    override fun handle(event: Any?): Any? = notifyListeners(event as CaptureEvent?)
}
