package io.unico.sdk.capture

import android.content.Context

object getColorBackgroundBottomDocument {

    // Registers the factories of the capture dependencies.
    private fun setY() {
        ServiceLocator.getOrNull(buildLayer::class) { LayerServiceProvider }
        ServiceLocator.getOrNull(getExtraData::class) { ExtraDataProvider }
        ServiceLocator.getOrNull(setTextLocale::class) { ExtraDataLocaleProvider }
        ServiceLocator.getOrNull(requestDragAndDropPermissions::class, DataFactory)
        ServiceLocator.getOrNull(setForegroundTintBlendMode::class) { LayerProvider }
        ServiceLocator.getOrNull(getDrawingCacheBackgroundColor::class) { DrawingCacheServiceProvider }
        ServiceLocator.getOrNull(removeTextChangedListener::class) { SelfieCaptureSupplier }
    }

    @JvmStatic
    fun getDrawableState(context: Context): clearAnimation = clearAnimation { setY() }

}
