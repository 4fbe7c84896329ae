/*
 * Implements ConfigRepository by forwarding both suspend calls straight to the injected
 * ConfigDataSource, with no caching or mapping.
 */
package io.unico.sdk.capture

class ConfigRepositoryImpl(private val dataSource: ConfigDataSource) : ConfigRepository {
    override suspend fun fetchKey(): String =
        dataSource.fetchKey()

    override suspend fun fetchConfig(): RemoteConfig = dataSource.fetchConfig()
}
