package io.unico.sdk.capture

/** Takes what a session request of [SessionInitializer] gave back. */
interface ResponseHandler {
    fun handleResponse(response: CaptureResponse)

    fun handleResult(listener: ResponseListener)
}
