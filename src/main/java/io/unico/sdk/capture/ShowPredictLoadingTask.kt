package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope

/** Shows the prediction loading screen on the Dorothy screen of [controller] ([DecodeTask] runs it). */
internal class ShowPredictLoadingTask(private val controller: LivenessCaptureController) {

    fun run(scope: CoroutineScope) {
        LivenessCaptureController.getActivity(controller).showPredictLoading()
    }
}
