package io.unico.sdk.capture

internal object FadingEdgeFactory : () -> CaptureMode {
    override operator fun invoke(): CaptureMode = CaptureMode.Default()
}
