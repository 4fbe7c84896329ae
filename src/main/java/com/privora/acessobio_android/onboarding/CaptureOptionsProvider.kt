/*
 * Returns new CaptureSettingsOptions built from an empty list on each invoke, sharing nothing
 * between calls.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureSettingsOptions

import kotlin.jvm.functions.Function0

internal object CaptureOptionsProvider : Function0<CaptureSettingsOptions> {
    override fun invoke(): CaptureSettingsOptions {
        return CaptureSettingsOptions(emptyList())
    }
}
