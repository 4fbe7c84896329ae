package io.unico.liveness.facetec

import io.unico.sdk.capture.CaptureError

internal class FaceTecActivity7(private val activity: FaceTecActivity) : (CaptureError) -> Unit {

    override fun invoke(error: CaptureError) {
        activity.onCaptureLivenessError(error)
    }
}
