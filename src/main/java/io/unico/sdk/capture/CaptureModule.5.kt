package io.unico.sdk.capture

object CaptureModule {

    //responsável por registrar os providers de cada dependência no ServiceLocator
    @JvmStatic
    private fun registerDependencies() {
        ServiceLocator.register(CaptureRepository::class, MeasureChildProvider)
        ServiceLocator.register(CaptureInteractor::class, KeyShortcutProvider)
        ServiceLocator.register(CaptureConfig::class, ColorBackgroundProvider)
        ServiceLocator.register(CaptureUseCase::class, ErrorDocumentProvider)
        ServiceLocator.register(CaptureViewModel::class, ReferrerProvider)
    }

    @JvmStatic
    fun module() = DependencyModule {
        registerDependencies()
    }

}
