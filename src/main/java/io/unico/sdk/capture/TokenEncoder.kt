package io.unico.sdk.capture

/** Encodes a token value, plain or for a scope. */
interface TokenEncoder {
    fun encode(value: String): String
    fun encodeScoped(value: String, scope: String): String
}
