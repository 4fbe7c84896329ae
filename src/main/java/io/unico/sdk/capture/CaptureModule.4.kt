package io.unico.sdk.capture

class CaptureModule: InjectionModule {
    override fun inject() {
        DependencyContainer.register(CaptureUseCase::class, ColorIconButtonProvider)
        DependencyContainer.register(CaptureRepository::class, ForceLayoutProvider)
    }
}
