package io.unico.sdk.capture

/** Runs the session flow for a payload in a language, telling the listener its response or error. */
interface FlowExecutor {
    suspend fun execute(payload: String, locale: String, listener: ErrorListener)
}
