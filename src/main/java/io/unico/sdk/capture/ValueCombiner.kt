package io.unico.sdk.capture

/** Combines two strings into one. */
interface ValueCombiner {
    fun combine(a: String, b: String): String
}
