package io.unico.sdk.capture

/** Takes the request body that CaptureRequestExecutor built. */
fun interface ResultCallback {
    fun invoke(body: String)
}
