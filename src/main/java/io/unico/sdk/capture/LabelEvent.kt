package io.unico.sdk.capture

/** A label event that [EventTracker] tracks under its name (EventTrackerHolder). */
data class LabelEvent(val name: String)
