package io.unico.sdk.capture

/** A selfie capture request's context that [EventTracker] tracks under its name (EventTrackerHolder). */
data class CaptureRequestContext(val name: String)
