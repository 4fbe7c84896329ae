package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class LowLightCollector(
    private val attempts: CaptureController
) {

    suspend fun collectLowLight(collector: FlowCollector<LowLightEvent>) {
        val frame = attempts.frameState()
        val actionConfig = attempts.actionConfig()
        // Relative frame height comes from the action config, 0.6 when there is none.
        frame.updateFrameRelativeHeight(
            if (actionConfig != null) {
                ActionConfig.dispatch(
                    arrayOf<Any?>(actionConfig),
                    -274893410,
                    274893413,
                    System.identityHashCode(actionConfig)
                ) as Float
            } else {
                0.6f
            }
        )
    }
}
