package io.unico.sdk.capture

/** Where an event comes from; current() is the source of this SDK's own events. */
enum class EventSource {
    SDK;

    companion object {
        fun current(): EventSource = SDK
    }
}
