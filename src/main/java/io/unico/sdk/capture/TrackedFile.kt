package io.unico.sdk.capture

/** A tracked file event that [EventTracker] tracks under its name (EventTrackerHolder). */
data class TrackedFile(val name: String)
