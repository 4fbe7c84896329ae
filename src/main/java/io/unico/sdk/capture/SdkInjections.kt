package io.unico.sdk.capture

/**
 * The SDK's injections, resolved from the registry (InjectionsProvider, SdkInjectionsProvider);
 * LoadSdkInjectionsProvider builds them from the registered [InjectionDependencies], the other
 * loaders build subclasses from their own dependencies.
 */
open class SdkInjections(val helper: InjectionDependencies? = null)
