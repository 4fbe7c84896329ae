package io.unico.sdk.capture

/** A tracked event: its name and values. */
data class TrackingEvent(val name: String, val values: Map<String, Any?>)
