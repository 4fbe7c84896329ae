package io.unico.sdk.capture

/** Reads a boolean value. */
interface BooleanSource {
    fun read(): Boolean
}
