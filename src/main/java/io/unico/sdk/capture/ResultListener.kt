package io.unico.sdk.capture

/** Hears the result of a capture and its status; each answer tells whether it was taken. */
interface ResultListener {
    fun onResult(result: CaptureResult?): Boolean
    fun onStatus(): Boolean?
}
