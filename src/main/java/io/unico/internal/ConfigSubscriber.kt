package io.unico.internal

/**
 * What ExpiresAtAcceptor collects a provider's configurations for: it takes those it accepts. What
 * a subscriber does with them no file of this copy shows; the program implements it.
 */
internal interface ConfigSubscriber {
    /** Whether [config] is to be taken (ConfigUpdateAction). */
    suspend fun accepts(config: Any?): Boolean

    /** Takes an accepted [config] (ConfigUpdateCollector). */
    suspend fun update(config: Any?)
}
