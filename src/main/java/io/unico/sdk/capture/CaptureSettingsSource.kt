package io.unico.sdk.capture

/** Builds the capture's [CaptureSettings] (DefaultCaptureSettingsSource). */
interface CaptureSettingsSource {
    fun buildSettings(): CaptureSettings
}
