package io.unico.sdk.capture

/** The logger a [DefaultCaptureSession] is built with (resolved from the registry). */
interface Logger
