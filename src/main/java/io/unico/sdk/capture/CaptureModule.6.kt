package io.unico.sdk.capture

class CaptureModule : DependencyModule {

    override fun inject() {
        DependencyRegistry.register(CaptureDataSource::class, CaptureDataSourceProvider.instance)
        DependencyRegistry.register(CaptureRepository::class, CaptureRepositoryProvider.instance)
        DependencyRegistry.register(CaptureInteractor::class, CaptureInteractorProvider.instance)
        DependencyRegistry.register(CapturePresenter::class, CapturePresenterProvider.instance)
        DependencyRegistry.register(CaptureController::class, CaptureControllerProvider.instance)
    }
}
