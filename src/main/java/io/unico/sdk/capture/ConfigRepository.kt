package io.unico.sdk.capture

/** The SDK's remote configuration: its key and its settings (see ConfigRepositoryImpl). */
interface ConfigRepository {
    suspend fun fetchKey(): String

    suspend fun fetchConfig(): RemoteConfig
}
