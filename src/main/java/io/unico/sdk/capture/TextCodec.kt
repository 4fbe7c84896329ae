package io.unico.sdk.capture

/** Encodes a value with an initialisation vector; [ReflectiveTextCodec] hands this to a [TextEncoder]. */
interface TextCodec {
    fun encode(iv: String, value: String): String
}
