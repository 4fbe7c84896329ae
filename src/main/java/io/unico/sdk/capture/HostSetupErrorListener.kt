package io.unico.sdk.capture

/** Told of the [CaptureError] that ends a host setup ([HostSetupTask]). */
interface HostSetupErrorListener {
    fun onError(error: CaptureError)
}
