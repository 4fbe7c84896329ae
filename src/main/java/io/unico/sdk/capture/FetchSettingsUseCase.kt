/*
 * Wraps SettingsRepository so that callers fetch capture settings through a single suspend call.
 */
package io.unico.sdk.capture

class FetchSettingsUseCase(private val repository: SettingsRepository) {

    suspend fun execute(): CaptureSettings = repository.fetchSettings()
}
