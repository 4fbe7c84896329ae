package io.unico.sdk.capture

/** What the processing of a face scan reports back to the session (ScanEventHandler). */
interface ScanEventListener {
    fun onSuccess(success: Boolean)

    fun onError(exception: ScanFailure)

    fun onFinished()

    fun onNextStep(token: ScanResponse)

    suspend fun requestSecret(): String

    fun onReady()
}
