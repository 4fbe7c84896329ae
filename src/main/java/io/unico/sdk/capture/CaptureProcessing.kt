package io.unico.sdk.capture

/** Processes a capture request: whether the server took it, or why not (CaptureProcessor). */
interface CaptureProcessing {
    suspend fun process(arg: CaptureRequest): Outcome<Boolean>
}
