package io.unico.sdk.capture

// Where FetchSettingsUseCase fetches the capture settings from.
interface SettingsRepository {
    suspend fun fetchSettings(): CaptureSettings
}
