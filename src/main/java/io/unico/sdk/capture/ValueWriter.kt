package io.unico.sdk.capture

/** Stores a string under a key. */
interface ValueWriter {
    fun write(key: String, value: String)
}
