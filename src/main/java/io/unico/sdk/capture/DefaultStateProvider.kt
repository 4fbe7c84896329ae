package io.unico.sdk.capture

/** The [StateProvider] over the registered [CaptureDependencies]. */
class DefaultStateProvider(private val dependencies: CaptureDependencies) : StateProvider
