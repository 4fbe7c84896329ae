package io.unico.sdk.capture

/** One of the SDK's dependency modules that UnicoCheckLoader loads; it registers nothing of its own here. */
class LoggingModule : DependencyModule {
    override fun inject() {}
}
