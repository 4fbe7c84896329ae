package io.unico.sdk.capture

/** Gets the outcome of a request: the text of a success ([StringForwarder] passes it on). */
interface OutcomeListener {
    fun onSuccess(path: String)
}
