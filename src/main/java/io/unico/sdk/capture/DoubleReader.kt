package io.unico.sdk.capture

/** Reads a number, null when there is none. */
interface DoubleReader {
    fun read(): Double?
}
