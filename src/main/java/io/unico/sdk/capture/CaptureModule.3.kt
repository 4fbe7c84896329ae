package io.unico.sdk.capture

import com.google.gson.Gson

object CaptureModule {
    private fun registerDefinitions(accessToken: String) {
        DependencyContainer.register(Gson::class, GsonFactory)
        DependencyContainer.register(ContextService::class, ContextServiceFactory)
        DependencyContainer.register(CaptureDelegate::class, DelegateSupplier)
        DependencyContainer.register(CaptureClient::class, PostOnAnimationFactory(accessToken))
        DependencyContainer.register(List::class, BackListLambda)
        DependencyContainer.register(LayoutSettings::class, DividerPaddingProvider)
        DependencyContainer.register(BackgroundService::class, BackgroundServiceFactory)
        DependencyContainer.register(IconResolver::class, PointerIconResolver)
        DependencyContainer.register(ColorSettings::class, CacheColorHintFactory)
        DependencyContainer.register(BindingService::class, BindingServiceFactory)
        DependencyContainer.register(DrawingSettings::class, SetAlwaysDrawnFactory)
        DependencyContainer.register(IntentListener::class, ListenerSupplier)
        DependencyContainer.register(NavigationController::class, GoBackFactory)
        DependencyContainer.register(CaptureMode::class, FadingEdgeFactory)
        DependencyContainer.register(CaptureHandler::class, HandlerFactory)
        DependencyContainer.register(DragListener::class, DragListenerFactory)
    }

    @JvmStatic
    fun createModule(accessToken: String) = DependencyModule {
        this.registerDefinitions(accessToken)
    }

}
