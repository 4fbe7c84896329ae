package io.unico.sdk.capture

/** Names the SDK's files use for the same module type, [SecurityModule]. */
typealias DependencyModule = SecurityModule
typealias InjectionModule = SecurityModule
typealias ModuleInitializer = SecurityModule
typealias ServiceModule = SecurityModule
