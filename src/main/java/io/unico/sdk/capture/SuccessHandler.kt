package io.unico.sdk.capture

/** Handles a successful capture and gives its result. */
interface SuccessHandler {
    fun handle(success: CaptureSuccess): CaptureResult
}
