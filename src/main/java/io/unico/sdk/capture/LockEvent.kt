package io.unico.sdk.capture

/** A lock event that [EventTracker] tracks under its name (EventTrackerHolder). */
data class LockEvent(val name: String)
