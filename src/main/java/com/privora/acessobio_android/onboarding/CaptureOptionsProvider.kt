package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureOptions

import kotlin.jvm.functions.Function0

internal object CaptureOptionsProvider : Function0<CaptureOptions> {
    override fun invoke(): CaptureOptions {
        return CaptureOptions(emptyList())
    }
}
