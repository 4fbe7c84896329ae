/*
 * Passes a liveness session result and its GeolocationInfo together to
 * FaceTecActivity.onCaptureLivenessSuccess, shaped as a two-argument function that callers can
 * hold.
 */
package io.unico.liveness.facetec

import com.facetec.sdk.FaceTecSessionResult
import io.unico.sdk.capture.GeolocationInfo

internal class CaptureLivenessSuccessCallback(private val activity: FaceTecActivity) : (FaceTecSessionResult, GeolocationInfo) -> Unit {

    override fun invoke(result: FaceTecSessionResult, view: GeolocationInfo) {
        activity.onCaptureLivenessSuccess(result, view)
    }
}
