package io.unico.sdk.capture

/** One event as an [EventSender] sends it: its name and its mapped values. */
data class EventEntry(val name: String, val values: Map<Any, Any>)
