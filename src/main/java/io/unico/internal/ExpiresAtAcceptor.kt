/*
 * Filters the provider's configuration flow through a subscriber-bound ConfigUpdateAction
 * predicate and passes surviving items to a ConfigUpdateCollector for the same subscriber.
 */
package io.unico.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

internal class ExpiresAtAcceptor constructor(
    private val settings: ConfigProvider,
    private val subscriber: ConfigSubscriber,
) : suspend (CoroutineScope) -> Unit {

    // Collects the provider's configuration flow on behalf of the subscriber.
    override suspend fun invoke(scope: CoroutineScope) {
        val flow: Flow<*> = settings.configFlow()
        // Collection suspends the caller until the flow completes.
        flow.filter(ConfigUpdateAction(subscriber, null))
            .collect(ConfigUpdateCollector(subscriber))
    }
}
