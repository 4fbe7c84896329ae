package io.unico.sdk.capture

/** Sends tracked events; the result says whether they were sent, null where nothing answered. */
interface EventSender {
    fun send(entries: List<EventEntry>): Boolean?
}
