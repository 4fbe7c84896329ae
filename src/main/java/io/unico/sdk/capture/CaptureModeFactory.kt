/*
 * Produces a new CaptureMode.Default on every invocation, never the shared DEFAULT instance.
 */
package io.unico.sdk.capture

internal object CaptureModeFactory : () -> CaptureMode {
    override operator fun invoke(): CaptureMode = CaptureMode.Default()
}
