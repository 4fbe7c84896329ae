package io.unico.sdk.capture

/**
 * The service module [CaptureFormatter] loads when debugging. No file says what it registers,
 * so it registers nothing: the formatters resolve only where something else registers them.
 */
class DebugModule : DependencyModule {
    override fun inject() {
    }
}
