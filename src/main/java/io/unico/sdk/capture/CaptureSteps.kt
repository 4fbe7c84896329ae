package io.unico.sdk.capture

/** The steps recorded for a session, and whether steps are enabled. */
data class CaptureSteps(val enabled: Boolean, val steps: List<CaptureStep>)
