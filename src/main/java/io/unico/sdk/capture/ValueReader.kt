package io.unico.sdk.capture

/** Reads a stored string by key. */
interface ValueReader {
    fun read(key: String): String
}
