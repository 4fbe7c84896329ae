package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class DecodeTask(
    private val iAcessoBioSelfie: LivenessCaptureController,
) {
    // Switches to the runner's dispatcher and runs the follow-up task there.
    suspend fun run(scope: CoroutineScope) {
        withContext(LivenessCaptureController.getDispatcher(iAcessoBioSelfie)) {
            ShowPredictLoadingTask(iAcessoBioSelfie).run(this)
        }
    }
}
