package io.unico.sdk.capture

/** Gives a value; null when there is none. */
interface ValueSource<T> {
    fun value(): T?
}
