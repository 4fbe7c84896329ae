package io.unico.sdk.capture

/** Loads the SDK's settings for the given query parameters; [RemoteSettingsLoader] asks the server. */
interface SettingsLoader {
    suspend fun loadSettings(map: Map<String, String>): Outcome<SdkSettings>
}
