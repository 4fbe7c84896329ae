/*
 * Sends non-null delivery info to each registered listener under the DELIVERED key and returns
 * true; null info returns null with no listener notified.
 */
package io.unico.sdk.capture

class DeliveryNotifier(private val registry: ListenerRegistry) : EventHandler<DeliveryInfo?, Boolean?> {

    override fun handle(cmd: DeliveryInfo?): Boolean? {
        return cmd?.let { cmd ->
            registry.listeners().forEach { event ->
                event.onEvent(CaptureEventType.DELIVERED.key(), cmd)
            }
            true
        }
    }

}
