/*
 * Passes a Boolean value from a generic value handler to every listener in a registry under the
 * TOGGLED event id, and signals whether it did so.
 */
package io.unico.sdk.capture

class BooleanStateNotifier(private val registry: ListenerRegistry) : ValueHandler {
    /**
     * Returns true once every registered listener has received the value, even when the registry
     * holds none; a null value notifies nobody and yields null.
     */
    private fun notifyListeners(value: Boolean?): Boolean? {
        return if (value != null) {
            for (listener in registry.listeners()) {
                listener.onEvent(EventType.TOGGLED.id(), value)
            }
            true
        } else {
            null
        }
    }

    /**
     * The cast accepts only Boolean or null; any other type throws ClassCastException before any
     * listener is called.
     */
    override fun handle(value: Any?): Any? = notifyListeners(value as Boolean?)
}
