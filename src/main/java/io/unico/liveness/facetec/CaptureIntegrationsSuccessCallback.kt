/*
 * Forwards the FaceTecSessionResult of an integrations capture to
 * FaceTecActivity.onCaptureIntegrationsSuccess, as a one-argument function usable as a callback.
 */
package io.unico.liveness.facetec

import com.facetec.sdk.FaceTecSessionResult

internal class CaptureIntegrationsSuccessCallback(private val activity: FaceTecActivity) : (FaceTecSessionResult) -> Unit {

    override fun invoke(result: FaceTecSessionResult) {
        activity.onCaptureIntegrationsSuccess(result)
    }

}
