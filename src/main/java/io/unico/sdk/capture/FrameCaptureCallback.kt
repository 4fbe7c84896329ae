/*
 * Turns each CaptureCallback event from the selfie activity into a call on the listener of the
 * frame it wraps. Results go to onSuccess or onSuccessWithAction, close and cancel become
 * statuses, and a timeout becomes an event.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

/**
 * Forwards the selfie activity's callbacks to the frame's listener.
 */
class FrameCaptureCallback internal constructor(private var frame: CaptureFrame) : CaptureCallback {

    override fun onCaptured(result: CaptureResult) {
        frame.listener().onSuccess(result)
    }

    override fun onClosed() {
        frame.listener().onStatus(CaptureStatus.CLOSED)
    }

    override fun onError(error: ErrorBio) {
        // The ErrorBio is split into its code and description for the listener.
        frame.listener().onError(error.code, error.description)
    }

    override fun onTimeout() {
        frame.listener().onEvent(CaptureEvent.TIMEOUT)
    }

    override fun onCaptureConfirmed(result: CaptureResult, action: () -> Unit) {
        frame.listener().onSuccessWithAction(result, action)
    }

    override fun onCancelled() {
        frame.listener().onStatus(CaptureStatus.CANCELLED)
    }

    /**
     * Reported exactly like onCaptured, so the listener cannot tell these two events apart.
     */
    override fun onResultReady(result: CaptureResult) {
        frame.listener().onSuccess(result)
    }
}
