package io.unico.sdk.capture

/** The [ServiceProvider] over the registered [CaptureDependencies]. */
class DefaultServiceProvider(private val dependencies: CaptureDependencies) : ServiceProvider
