package io.unico.sdk.capture

/** The [ServiceResolverResult] over the registered [ServiceResolverDependency]. */
class ServiceResolverResultImpl(val dependency: ServiceResolverDependency) : ServiceResolverResult
