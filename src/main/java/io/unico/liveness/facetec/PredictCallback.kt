/*
 * Forwards a Boolean prediction outcome to FaceTecActivity.onPredictCallback, as a callback
 * function.
 */
package io.unico.liveness.facetec

internal class PredictCallback(private val activity: FaceTecActivity) : (Boolean) -> Unit {

    override fun invoke(predicted: Boolean) {
        activity.onPredictCallback(predicted)
    }

}
