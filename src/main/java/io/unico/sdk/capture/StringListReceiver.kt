package io.unico.sdk.capture

/** Receives a list of strings. */
interface StringListReceiver {
    fun receive(value: List<String>)
}
