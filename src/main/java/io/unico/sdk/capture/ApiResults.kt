package io.unico.sdk.capture

/** Reads a [CallResult]: its value, or the [CaptureException] it failed with, thrown. */
internal object ApiResults {
    fun <T> valueOrThrow(result: CallResult<T>): T = when (result) {
        is CallResult.Success -> result.value
        is CallResult.Failure -> throw result.error
    }
}
