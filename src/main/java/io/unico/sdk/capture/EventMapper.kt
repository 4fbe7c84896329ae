package io.unico.sdk.capture

/** Turns a [TrackedEvent] into the values an [EventEntry] carries. */
interface EventMapper {
    fun map(event: TrackedEvent): Map<Any, Any>
}
