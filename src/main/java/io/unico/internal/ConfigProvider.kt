package io.unico.internal

import kotlinx.coroutines.flow.Flow

/** Gives the flow of configurations (an ActionProcessor: its images' readings) that ExpiresAtAcceptor collects. */
internal interface ConfigProvider {
    fun configFlow(): Flow<*>
}
