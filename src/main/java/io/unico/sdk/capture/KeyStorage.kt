package io.unico.sdk.capture

/** Reads and writes the stored key; the [KeySource] that can also write it. */
interface KeyStorage : KeySource {
    override fun readKey(): String
    fun writeKey(key: String)
}
