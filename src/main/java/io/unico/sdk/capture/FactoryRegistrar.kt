/*
 * Registers four factories with ServiceLocator on inject, each keyed by the class of the object
 * that factory returns.
 */
package io.unico.sdk.capture

class FactoryRegistrar : DependencyModule {
    override fun inject() {
        ServiceLocator.register(AcessoBioConfigJsonHostInfo::class, HostInfoFactory)
        ServiceLocator.register(MetricsParams::class, MetricsParamsFactory)
        ServiceLocator.register(Locales::class, LocalesFactory)
        ServiceLocator.register(IntentWrapper::class, IntentWrapperFactory)
    }
}
