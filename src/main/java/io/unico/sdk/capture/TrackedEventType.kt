package io.unico.sdk.capture

/** An event type that [EventTracker] tracks under its name (EventTrackerHolder). */
data class TrackedEventType(val name: String)
