package io.unico.sdk.capture

/** A set of registrations, run when the module is loaded into the [ServiceLocator]. */
fun interface DependencyModule {
    fun inject()
}

/** Names the SDK's files use for the same module type. */
typealias InjectionModule = DependencyModule
typealias ModuleInitializer = DependencyModule
typealias ServiceModule = DependencyModule
