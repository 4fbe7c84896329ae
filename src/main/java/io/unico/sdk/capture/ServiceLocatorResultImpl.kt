package io.unico.sdk.capture

/** The [ServiceLocatorResult] over the registered [ServiceLocatorDependency]. */
class ServiceLocatorResultImpl(val dependency: ServiceLocatorDependency) : ServiceLocatorResult
