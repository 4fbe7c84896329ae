package io.unico.sdk.capture

/** Gives the result of a capture (CaptureFlow). */
interface CaptureResultSource {
    suspend fun capture(): CaptureResult = loadResult()

    /** The same job under CaptureResultLoader's name; an implementer overrides one of the two. */
    suspend fun loadResult(): CaptureResult = capture()
}
