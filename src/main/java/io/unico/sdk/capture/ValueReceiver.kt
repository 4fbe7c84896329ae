package io.unico.sdk.capture

/** Receives the value forwarded by [HintForwarder], then is told to print it. */
interface ValueReceiver {
    fun setValue(value: String?)
    fun printStackTrace()
}
