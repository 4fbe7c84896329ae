package io.unico.sdk.capture

/** Takes the [DeviceEvent]s that [DeviceCheck] publishes. */
interface DeviceEventSink {
    fun publish(event: DeviceEvent)
}
