package io.unico.sdk.capture

/** Encodes a value with an initialisation vector. */
interface TextEncoder {
    fun encode(iv: String, value: String): String
}
