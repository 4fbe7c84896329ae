package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

/** Tells a [CaptureCallback] of a capture's error or result (CaptureResultHandler). */
class CaptureCallbackNotifier {
    companion object {
        /** Reports [error] as an [ErrorBio] with its code and description. */
        @JvmStatic
        fun notifyError(callback: CaptureCallback, error: CaptureError) {
            callback.onError(ErrorBio(error.code, error.description))
        }

        @JvmStatic
        fun notifyResult(callback: CaptureCallback, result: CaptureResult) {
            callback.onResultReady(result)
        }
    }
}
