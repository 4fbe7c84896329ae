package io.unico.sdk.capture

/** Receives a text to show. */
interface TextReceiver {
    suspend fun onText(s: String)
}
