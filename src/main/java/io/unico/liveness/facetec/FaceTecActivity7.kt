package io.unico.liveness.facetec

import io.unico.sdk.capture.CaptureResult

internal class FaceTecActivity7(private val activity: FaceTecActivity) : (CaptureResult) -> Unit {

    override fun invoke(error: CaptureResult) {
        activity.onCaptureLivenessError(error)
    }
}
