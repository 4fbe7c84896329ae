package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class LowLightCollector(
    private val attempts: BaseCameraController
) {

    suspend fun collectLowLight(collector: FlowCollector<DetectionEvent>) {
        val frame = attempts.delegate()
        val actionConfig = attempts.technicalAnalysisManager
        // Relative frame height comes from the action config, 0.6 when there is none.
        frame.updateFrameRelativeHeight(
            if (actionConfig != null) {
                actionConfig.frameRelativeHeight()
            } else {
                0.6f
            }
        )
    }
}
