package io.unico.sdk.capture

/** Kinds of listener event; value() is the key listeners get. */
enum class EventKind {
    UPDATE;

    fun value(): String = name
}
