package io.unico.sdk.capture

/** Tracks the SDK's events. */
interface EventTracker {
    /** Tracks the event [keyName] with its values. */
    fun track(keyName: String, arg: Map<Any, Any>): Boolean

    /** Tracks [event]: its name with the values that are present. */
    fun track(event: TrackingEvent): Boolean {
        val values = LinkedHashMap<Any, Any>()
        for ((key, value) in event.values) {
            if (value != null) values[key] = value
        }
        return track(event.name, values)
    }

    fun trackStatus(event: StatusEvent): Boolean?

    /** Does [action] with the events held for [trackingId]. */
    fun send(action: TrackingAction, trackingId: String)
}
