package io.unico.sdk.capture

import android.content.Context

/** Gives a module ([getDrawableState]) that registers the providers of the capture dependencies (layer service and source, extra data, data factory, drawing cache, selfie capture). */
object CaptureDependenciesModule {

    // Registers the factories of the capture dependencies.
    private fun setY() {
        ServiceLocator.register(LayerService::class, LayerServiceProvider)
        ServiceLocator.register(getExtraData::class) { ExtraDataProvider }
        ServiceLocator.register(setTextLocale::class) { ExtraDataLocaleProvider }
        ServiceLocator.register(requestDragAndDropPermissions::class, DataFactory)
        ServiceLocator.register(LayerSource::class) { LayerProvider }
        ServiceLocator.register(DrawingCacheService::class, DrawingCacheServiceProvider)
        ServiceLocator.register(SelfieCaptureComponent::class, SelfieCaptureSupplier)
    }

    @JvmStatic
    fun getDrawableState(context: Context): DependencyModule = DependencyModule { setY() }

}
