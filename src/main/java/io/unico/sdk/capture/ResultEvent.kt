package io.unico.sdk.capture

/** A result event that [EventTracker] tracks under its name (EventTrackerHolder). */
data class ResultEvent(val name: String)
