/*
 * Sends each non-null ListenerEvent to every listener in the registry, tagged with
 * EventSource.current(); handle returns true when an event arrived and null otherwise.
 */
package io.unico.sdk.capture

/**
 * @suppress
 */
class ListenerDispatcher(
    private val registry: ListenerRegistry
) : EventHandler<Any?, Any?> {
    override fun handle(data: Any?): Any? {
        val event = data as ListenerEvent?
        event?.run {
            registry.listeners().forEach { it.onEvent(EventSource.Companion.current(), this) }
        }
        return if (event != null) true else null
    }
}
