/*
 * Forwards capture errors and results to a CaptureCallback through CaptureCallbackNotifier. If
 * that forwarding throws any Exception, it reports CaptureErrorCode.UNEXPECTED to the same
 * callback instead.
 */
package io.unico.sdk.capture

class CaptureResultHandler (
    private val callback: CaptureCallback,
    private val shouldCloseCapture: CaptureCallbackNotifier
) {

    fun dispatchError(bio: CaptureError) {
        try {
            CaptureCallbackNotifier.notifyError(callback, bio)
        } catch (e: Exception) {
            // If onError itself throws here, nothing catches it and the exception reaches the
            // caller.
            callback.onError(CaptureErrorCode.UNEXPECTED)
        }
    }

    fun dispatchResult(listener: CaptureResult) {
        try {
            CaptureCallbackNotifier.notifyResult(callback, listener)
        } catch (e: Exception) {
            callback.onError(CaptureErrorCode.UNEXPECTED)
        }
    }
}
