package io.unico.sdk.capture

/** The selfie capture's parts, as [SelfieCaptureSupplier] assembles them from the registered instances. */
class SelfieCaptureComponent(
    val settings: CaptureSettings,
    val session: CaptureSession,
    val environment: CaptureEnvironment,
    val renderer: CaptureRenderer
)
