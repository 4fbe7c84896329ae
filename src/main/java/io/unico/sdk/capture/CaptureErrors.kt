package io.unico.sdk.capture

/**
 * Errors that end a capture before it starts, each with the error code it reports.
 */
enum class CaptureErrors(private val code: Int) {

    /** The configuration names no liveness action the SDK knows. */
    MissingActions(73),

    /** The liveness screen for the actions could not be opened. */
    LivenessUnavailable(74);

    /** The error code reported in a [CaptureResult.Error]. */
    fun toError(): Int = code
}
