package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class ConfigFlowCollector<T> (private val owner: ActionProcessor) : FlowCollector<DetectionEvent> {
    override suspend fun emit(value: DetectionEvent) {
        owner.eventCollector.emit(value)
    }
}
