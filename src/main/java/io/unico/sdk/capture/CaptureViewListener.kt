/*
 * Callbacks a capture screen receives: capture start and finish, ErrorBio errors, and showing,
 * updating or hiding CaptureFeedback.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

interface CaptureViewListener {
    fun onCaptureFinished()
    fun showFeedback(value: CaptureFeedback)
    fun onCaptureError(error: ErrorBio)
    fun hideFeedback()
    fun updateFeedback(value: CaptureFeedback)
    fun showFeedbackWithCallback(value: CaptureFeedback, callback: () -> Unit)
    fun onCaptureStarted()
}
