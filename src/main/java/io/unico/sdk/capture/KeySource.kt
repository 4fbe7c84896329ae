package io.unico.sdk.capture

/** Reads the stored (encrypted) key. */
interface KeySource {
    fun readKey(): String?
}
