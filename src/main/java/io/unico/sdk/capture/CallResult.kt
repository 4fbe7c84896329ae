package io.unico.sdk.capture

/** What [SafeCallHandler.safeCall] returns: the value, or the [CaptureException] the call threw. */
sealed class CallResult<out T> {
    class Success<out T>(val value: T) : CallResult<T>()

    class Failure(val error: CaptureException) : CallResult<Nothing>()
}
