/*
 * Passes a list of visibility items to each registered listener along with a capture event, then
 * returns true, or returns null when the hint is null.
 */
package io.unico.sdk.capture

class VisibilityDispatcher(private val registry: ListenerRegistry) : DataHandler {

    @Suppress("UNCHECKED_CAST")
    override fun handle(hint: Any?): Any? {
        // A null hint passes through, and a hint that is not a List throws ClassCastException.
        return dispatch(hint as List<VisibilityItem>?)
    }

    private fun dispatch(request: List<VisibilityItem>?): Boolean? {
        if (request == null) {
            return null
        }
        registry.listeners().forEach {
            // create() is called once for each listener.
            it.onEvent(CaptureEvent.Factory.create(), request)
        }
        return true
    }

}
