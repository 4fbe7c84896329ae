package io.unico.sdk.capture

/** Listener event types; code() and id() give the key listeners get. */
enum class EventType {
    DEFAULT,
    TOGGLED;

    fun code(): String = name

    fun id(): String = name
}
