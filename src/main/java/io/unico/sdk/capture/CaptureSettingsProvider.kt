package io.unico.sdk.capture

/** Gives the capture settings to use ([DeviceInfoRepositoryImpl] reads them through it). */
interface CaptureSettingsProvider {
    fun getSettings(): CaptureSettings
}
