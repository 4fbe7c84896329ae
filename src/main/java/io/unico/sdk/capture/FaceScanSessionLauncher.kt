/*
 * Launches a face scan session from the constructor, with this instance as the processor. Once the
 * session reports a result, the callback is cancelled and the result is passed to the caller's
 * function. Any exception in either step goes to the failure function instead.
 */
package io.unico.sdk.capture

import android.content.Context
import com.facetec.sdk.FaceTecFaceScanProcessor
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

internal class FaceScanSessionLauncher internal constructor(
    keyChar: String,
    private val context: Context,
    private val promise: (FaceTecSessionResult) -> Unit,
    private val onFailure: () -> Unit,
) : FaceTecFaceScanProcessor {
    init {
        launchSession(keyChar)
    }

    override fun processSessionWhileFaceTecSDKWaits(result: FaceTecSessionResult, callback: FaceTecFaceScanResultCallback) {
        try {
            // If cancel throws, the result is never delivered and only the failure function runs.
            callback.cancel()
            deliverResult(result)
        } catch (exception: Exception) {
            onFailure()
        }
    }

    private fun launchSession(keyChar: String) {
        try {
            // Passing this as the processor is what makes the session later call
            // processSessionWhileFaceTecSDKWaits on this instance.
            FaceTecSessionActivity.createAndLaunchSession(context, this, keyChar)
        } catch (exception: Exception) {
            onFailure()
        }
    }

    private fun deliverResult(result: FaceTecSessionResult) {
        promise.invoke(result)
    }
}
