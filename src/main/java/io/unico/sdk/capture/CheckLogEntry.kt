package io.unico.sdk.capture

/** One line of the device-check log: the event's name and what was found. */
data class CheckLogEntry(val name: String, val detail: String)
