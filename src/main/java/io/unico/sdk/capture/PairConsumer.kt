package io.unico.sdk.capture

/** Takes a pair of strings, as PairForwarder passes them on. */
interface PairConsumer {
    fun accept(first: String, second: String)
}
