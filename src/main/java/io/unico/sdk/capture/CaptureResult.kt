package io.unico.sdk.capture

/**
 * The outcome of a liveness capture (Dorothy or FaceTec) that is handed to the capture listener.
 */
sealed class CaptureResult {

    /** The capture ended with an error; [code] is the SDK's error code. */
    data class Error(val code: Int) : CaptureResult()
}
