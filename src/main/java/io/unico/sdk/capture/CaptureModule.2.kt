package io.unico.sdk.capture

object CaptureModule {

    @JvmStatic
    fun initializer(): ModuleInitializer = ModuleInitializer {
        ServiceLocator.register(CaptureComponent::class) { CaptureComponent() }
    }
}
