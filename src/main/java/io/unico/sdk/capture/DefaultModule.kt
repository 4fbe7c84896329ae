package io.unico.sdk.capture

/**
 * The service module [CaptureFormatter] loads when not debugging. No file says what it registers,
 * so it registers nothing: the formatters resolve only where something else registers them.
 */
class DefaultModule : DependencyModule {
    override fun inject() {
    }

    companion object {
        @JvmStatic
        fun create(): DefaultModule = DefaultModule()
    }
}
