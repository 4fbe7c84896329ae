package io.unico.internal

import kotlin.coroutines.Continuation

/** ExpiresAtAcceptor's filter: passes the configurations that [subscriber] accepts. */
internal class ConfigUpdateAction(
    private val subscriber: ConfigSubscriber,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (Any?) -> Boolean {
    override suspend fun invoke(config: Any?): Boolean = subscriber.accepts(config)
}
