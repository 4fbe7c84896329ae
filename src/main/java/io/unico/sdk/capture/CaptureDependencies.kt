package io.unico.sdk.capture

import android.content.Context

class CaptureDependencies(context: Context) {
    init {
        ServiceLocator.loadModules(listOf(CaptureModule(context)))
    }

    private val lazyComponent: Lazy<CaptureComponent> = lazy(OverlayLookup)

    private val captureComponent: CaptureComponent
        get() = lazyComponent.value

    fun getService(): CaptureService = captureComponent.provideService()
}
