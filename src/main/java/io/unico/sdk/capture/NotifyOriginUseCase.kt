/*
 * Passes the origin and a new OriginEvent to each registered listener, then returns true. A null
 * origin returns null and notifies no one.
 */
package io.unico.sdk.capture

class NotifyOriginUseCase(private val registry: OriginListenerRegistry) : OriginUseCase {

    private fun notifyOrigin(origin: CaptureOrigin?): Boolean? = origin?.let {
        for (listener in registry.listeners()) {
            listener.onOrigin(OriginEvent.Factory.create(), it)
        }

        true
    }

    override fun execute(androidx: Any?): Any? = notifyOrigin(origin = androidx as CaptureOrigin?)
}
