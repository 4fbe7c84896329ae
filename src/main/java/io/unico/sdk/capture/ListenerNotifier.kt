/*
 * Forwards values to every listener in the ListenerRegistry. handle sends a String to onValue
 * under the default event code, and transform sends a CaptureEvent to onEvent under the shared
 * key. Each returns true after notifying, or null for null input.
 */
package io.unico.sdk.capture

class ListenerNotifier(private val state: ListenerRegistry) :
    ValueHandler, ValueTransform {

    override fun handle(o: Any?): Any? {
        // A non-null argument that is not a String makes this cast throw ClassCastException
        // instead of returning null.
        return collect(o as String?)
    }

    private fun collect(s: String?): Boolean? {
        return if (s != null) {
            state.listeners().forEach {
                it.onValue(EventType.DEFAULT.code(), s)
            }
            true
        } else null
    }

    private fun dispatch(event: CaptureEvent?): Boolean? {
        // Stays null unless there is an event, so callers can tell a skipped dispatch from a sent
        // one.
        var result: Boolean? = null
        val bool = event
        if (bool != null) {
            val iterator = state.listeners().iterator()
            while ( iterator . hasNext() ) {
                val listener = iterator.next()
                listener.onEvent(EventKeys.shared.key(), bool)
            }
            result = true
        }
        return result}

    override fun transform(value: Any?): Any? {
        return dispatch(value as CaptureEvent?)
    }
}
