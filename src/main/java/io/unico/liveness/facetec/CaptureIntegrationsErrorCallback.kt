/*
 * Adapts FaceTecActivity.onCaptureIntegrationsError into a no-argument function for use as a
 * callback.
 */
package io.unico.liveness.facetec

internal class CaptureIntegrationsErrorCallback(private val activity: FaceTecActivity) : Function0<Unit> {
    override fun invoke() {
        activity.onCaptureIntegrationsError()
    }
}
