/*
 * Creates a fresh CaptureSession with no arguments every time it is invoked.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureSession

import kotlin.jvm.functions.Function0

internal object CaptureSessionProvider : Function0<CaptureSession> {
    override fun invoke(): CaptureSession {
        return CaptureSession()
    }
}
