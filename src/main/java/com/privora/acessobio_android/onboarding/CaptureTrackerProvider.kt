/*
 * Creates a fresh CaptureTracker with no arguments every time it is invoked.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.CaptureTracker

import kotlin.jvm.functions.Function0

internal object CaptureTrackerProvider : Function0<CaptureTracker> {
    override fun invoke(): CaptureTracker {
        return CaptureTracker()
    }
}
