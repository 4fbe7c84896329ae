package io.unico.sdk.capture

/**
 * What [CaptureSubmitter] reports to while it submits: the start, the payload to send, whether the
 * response was valid, the result, the attempts running out, or an error. [SessionRepository] names
 * it as a type only.
 */
interface SubmitCallback {
    fun onStart()

    fun providePayload(): Any

    fun onValidation(valid: Boolean)

    fun onResult(result: CaptureResponse)

    fun onAttemptsExhausted()

    fun onError(error: Throwable)
}
