package io.unico.sdk.capture

/** A tracked status event: its name, level and source. */
data class StatusEvent(val name: String, val level: EventLevel, val source: EventSource)
