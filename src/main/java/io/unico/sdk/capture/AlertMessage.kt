package io.unico.sdk.capture

/** The alert message a [DefaultCaptureSession] is built with (CaptureInjections registers one). */
open class AlertMessage
