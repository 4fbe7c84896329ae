package io.unico.sdk.capture

/** A theme event that [EventTracker] tracks under its name (EventTrackerHolder). */
data class ThemeEvent(val name: String)
