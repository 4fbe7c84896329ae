package io.unico.sdk.capture

public class ListenerNotifier : ValueTransform
{
    constructor(registry: ListenerRegistry) {
        this.registry = registry
    }

    private val registry: ListenerRegistry
    private fun dispatch(event: CaptureEvent?): Boolean? {
        var result: Boolean? = null
        val bool = event
        if (bool != null) {
            val iterator = registry.listeners().iterator()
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
