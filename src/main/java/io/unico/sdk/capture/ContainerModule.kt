package io.unico.sdk.capture

/** The module [CaptureRegistry] installs first; its registrations are not in this copy, so it registers nothing. */
class ContainerModule : DependencyModule {
    override fun inject() {}
}
