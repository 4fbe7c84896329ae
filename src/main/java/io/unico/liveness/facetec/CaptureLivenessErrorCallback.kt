/*
 * Passes a failed liveness CaptureResult to FaceTecActivity.onCaptureLivenessError, as a function
 * value usable as a callback.
 */
package io.unico.liveness.facetec

import io.unico.sdk.capture.CaptureResult

internal class CaptureLivenessErrorCallback(private val activity: FaceTecActivity) : (CaptureResult) -> Unit {

    override fun invoke(error: CaptureResult) {
        activity.onCaptureLivenessError(error)
    }
}
