package io.unico.sdk.capture

/** Turns a successful capture into its result. */
interface SuccessProcessor {
    fun process(success: CaptureSuccess): CaptureResult
}
