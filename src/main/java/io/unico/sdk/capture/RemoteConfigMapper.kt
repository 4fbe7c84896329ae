package io.unico.sdk.capture

/** Maps the fetched [RemoteConfig] to the values the interactor passes on. */
interface RemoteConfigMapper {
    fun toMap(config: RemoteConfig): Map<String, Any?>
}
