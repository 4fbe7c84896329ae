package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

/** Hands each configuration that ExpiresAtAcceptor collects to [subscriber]. */
internal class ConfigUpdateCollector(private val subscriber: ConfigSubscriber) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = subscriber.update(value)
}
