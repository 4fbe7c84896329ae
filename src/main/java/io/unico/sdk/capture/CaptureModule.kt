/*
 * Declares the capture feature's bindings across several registries. inject binds six factory
 * objects in ServiceRegistry and five provider instances in DependencyRegistry. The companion
 * functions return ModuleInitializer, InjectionModule and DependencyModule lambdas, and these
 * register further bindings in ServiceLocator or DependencyContainer only when they are run, not
 * when they are created. ActionModeFactory, DrawChildFactory, FiltersFactory and
 * NestedFlingFactory resolve UserService from ServiceRegistry when invoked, so the
 * UserServiceFactory binding from inject must be in place before those are used.
 */
package io.unico.sdk.capture

import android.content.Context
import com.google.gson.Gson

class CaptureModule(private val context: Context? = null) : DependencyModule {
    override fun inject() {
        // Without this binding, the four factories that resolve UserService throw CaptureException
        // when invoked.
        ServiceRegistry.register(UserService::class, UserServiceFactory)
        ServiceRegistry.register(NestedFling::class, NestedFlingFactory)
        ServiceRegistry.register(NavigationIcon::class, NavigationIconFactory)
        ServiceRegistry.register(Filters::class, FiltersFactory)
        ServiceRegistry.register(DrawChild::class, DrawChildFactory)
        ServiceRegistry.register(ActionMode::class, ActionModeFactory)
        // These use DependencyRegistry, which is a different registry from the ServiceRegistry
        // calls above, and they bind shared provider instances.
        DependencyRegistry.register(CaptureDataSource::class, CaptureDataSourceProvider.instance)
        DependencyRegistry.register(CaptureRepository::class, CaptureRepositoryProvider.instance)
        DependencyRegistry.register(CaptureInteractor::class, CaptureInteractorProvider.instance)
        DependencyRegistry.register(CapturePresenter::class, CapturePresenterProvider.instance)
        DependencyRegistry.register(CaptureController::class, CaptureControllerProvider.instance)
    }

    companion object {
        @JvmStatic
        fun create(context: Context): CaptureModule = CaptureModule(context)

        @JvmStatic
        fun initializer(): ModuleInitializer = ModuleInitializer {
            // Deferred: nothing reaches ServiceLocator until the returned initializer is executed.
            ServiceLocator.register(CaptureComponent::class) { CaptureComponent() }
        }

        /** The use-case module: its own repository binding. */
        @JvmStatic
        fun useCaseModule(): InjectionModule = InjectionModule {
            DependencyContainer.register(CaptureUseCase::class, ColorIconButtonProvider)
            // CaptureRepository is also bound in DependencyRegistry by inject and in
            // ServiceLocator by registerDependencies. Each of those registries holds its own
            // binding.
            DependencyContainer.register(CaptureRepository::class, ForceLayoutProvider)
        }

        /**
         * accessToken is used only to build the PostOnAnimationFactory behind CaptureClient.
         */
        private fun registerDefinitions(accessToken: String) {
            DependencyContainer.register(Gson::class, GsonFactory)
            DependencyContainer.register(ContextService::class, ContextServiceFactory)
            DependencyContainer.register(CaptureDelegate::class, DelegateSupplier)
            DependencyContainer.register(CaptureClient::class, PostOnAnimationFactory(accessToken))
            // Keyed by the raw List class, so the binding is not tied to any element type.
            DependencyContainer.register(List::class, BackListLambda)
            DependencyContainer.register(StandaloneComponent::class, StandaloneComponentProvider)
            DependencyContainer.register(DataRepository::class, BackgroundServiceFactory.INSTANCE)
            DependencyContainer.register(DependentComponent::class, PointerIconResolver)
            DependencyContainer.register(DefaultComponent::class, DefaultComponentFactory.INSTANCE)
            DependencyContainer.register(DataService::class, BindingServiceFactory.INSTANCE)
            DependencyContainer.register(CaptureStore::class, SetAlwaysDrawnFactory())
            DependencyContainer.register(IntentListener::class, ListenerSupplier)
            DependencyContainer.register(CaptureComponents::class, CaptureComponentsFactory())
            DependencyContainer.register(CaptureMode::class, CaptureModeFactory)
            DependencyContainer.register(CaptureHandler::class, HandlerFactory)
            DependencyContainer.register(DragListener::class, DragListenerFactory)
        }

        @JvmStatic
        fun createModule(accessToken: String) = DependencyModule {
            this.registerDefinitions(accessToken)
        }

        //responsável por registrar os providers de cada dependência no ServiceLocator
        @JvmStatic
        private fun registerDependencies() {
            ServiceLocator.register(CaptureRepository::class, MeasureChildProvider)
            ServiceLocator.register(CaptureInteractor::class, UseCaseInteractorProvider)
            ServiceLocator.register(CaptureConfig::class, ColorBackgroundProvider)
            ServiceLocator.register(CaptureUseCase::class, ErrorDocumentProvider)
            // Bound to a function reference on ReferrerProvider.INSTANCE rather than to a provider
            // object.
            ServiceLocator.register(CaptureViewModel::class, ReferrerProvider.INSTANCE::viewModel)
        }

        @JvmStatic
        fun module() = DependencyModule {
            registerDependencies()
        }

        /** The locus context that [CaptureHandlerOne] hands the registry. */
        @JvmStatic
        fun provideLocusContext(): LocusContext = LocusContext()
    }
}
