package io.unico.sdk.capture

/** What an event is about, as the event payloads ([targetEventPayload]) name it. */
interface EventTarget {
    fun identifier(): String
}
