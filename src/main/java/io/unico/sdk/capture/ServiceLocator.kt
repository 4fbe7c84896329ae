package io.unico.sdk.capture

/** Names the SDK's files use for the one registry, [SecurityServicesProvider]. */
typealias ServiceLocator = SecurityServicesProvider
typealias DependencyContainer = SecurityServicesProvider
typealias DependencyRegistry = SecurityServicesProvider
typealias ServiceRegistry = SecurityServicesProvider
typealias InstanceRegistry = SecurityServicesProvider
typealias DrawableVerifier = SecurityServicesProvider
typealias Injector = SecurityServicesProvider
