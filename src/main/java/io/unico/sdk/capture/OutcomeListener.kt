package io.unico.sdk.capture

/** Gets the outcome of a request: the text of a success ([StringForwarder] passes it on), or why it failed ([FrameForwarder]). */
interface OutcomeListener {
    fun onSuccess(path: String)
    fun onError(reason: FailureReason)
}
