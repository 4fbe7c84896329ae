/*
 * Registers the capture module's dependencies: the ModuleInitializer returned by initializer runs
 * registerDependencies, which installs ContainerModule first and then maps each component class to
 * the object or function that supplies it.
 */
package io.unico.sdk.capture

import android.content.Context

object CaptureRegistry {

    fun initializer(
        context: Context,
    ) = ModuleInitializer {
        registerDependencies(context)
    }

    private fun registerDependencies(
        context: Context,
    ) {
        DependencyContainer.install(ContainerModule())

        // ContextFactory holds the Context given to initializer and uses it for every service it
        // builds.
        DependencyContainer.register(CaptureServices.ContextService::class, ContextFactory(context))
        DependencyContainer.register(CaptureServices.SessionService::class, CaptureSessionProvider)
        DependencyContainer.register(SessionComponent::class, SessionStarter()::invoke)
        // InterpolatorFactory.create resolves this entry and throws CaptureException if it is
        // missing.
        DependencyContainer.register(InstrumentationComponent::class, DrawableStateFactory)
        DependencyContainer.register(SelfieSessionComponent::class, SelfieSessionSupplier)
        DependencyContainer.register(InterpolatorComponent::class, InterpolatorFactory)
        DependencyContainer.register(MemoryComponent::class, TrimMemoryFactory)
        DependencyContainer.register(DrawableComponent::class, CurrentDrawableFactory)
        DependencyContainer.register(ScrollSearchComponent::class, OnScrollSearchFactory)
        DependencyContainer.register(SelectionComponent::class, SelectHandleFactory)
        DependencyContainer.register(StateComponent::class, CaptureStateProvider)
    }
}
