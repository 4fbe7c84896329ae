package io.unico.sdk.capture

/** Receives the strings a [StringForwarder] forwards. */
fun interface StringReceiver {
    fun receive(value: String)
}
