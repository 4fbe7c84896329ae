package io.unico.sdk.capture

/** The registered dependency a [DefaultCaptureService] is built from (CaptureHandlerThirteen resolves it). */
interface ServiceDependency
