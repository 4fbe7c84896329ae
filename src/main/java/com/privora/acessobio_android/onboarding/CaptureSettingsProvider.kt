/*
 * Creates a fresh CaptureSettings with no arguments every time it is invoked.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureSettings

import kotlin.jvm.functions.Function0

internal object CaptureSettingsProvider : Function0<CaptureSettings> {
    override fun invoke(): CaptureSettings {
        return CaptureSettings()
    }
}
