package io.unico.sdk.capture

/** Turns a text into its decoded form. */
interface TextDecoder {
    fun decode(text: String): String
}
