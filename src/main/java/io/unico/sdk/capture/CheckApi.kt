package io.unico.sdk.capture

/** The check API a [DefaultCaptureSession] is built with (CaptureInjections registers one). */
open class CheckApi
