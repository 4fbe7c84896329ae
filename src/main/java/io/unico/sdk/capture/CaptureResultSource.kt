package io.unico.sdk.capture

/** Gives the result of a capture (CaptureFlow). */
interface CaptureResultSource {
    suspend fun capture(): CaptureResult
}
