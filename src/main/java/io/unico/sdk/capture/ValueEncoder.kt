package io.unico.sdk.capture

/** Encodes a value for the session request ([SessionInitializer]); no file shows how. */
interface ValueEncoder {
    fun encode(input: EncodeInput): String
}
