package io.unico.sdk.capture

import android.content.Context

object getColorBackgroundBottomDocument {

    // Registers the factories of the capture dependencies.
    private fun setY() {
        verifyDrawable.iAcessoBioSelfie(buildLayer::class) { LayerServiceProvider }
        verifyDrawable.iAcessoBioSelfie(getExtraData::class) { ExtraDataProvider }
        verifyDrawable.iAcessoBioSelfie(setTextLocale::class) { ExtraDataLocaleProvider }
        verifyDrawable.iAcessoBioSelfie(requestDragAndDropPermissions::class, DataFactory)
        verifyDrawable.iAcessoBioSelfie(setForegroundTintBlendMode::class) { LayerProvider }
        verifyDrawable.iAcessoBioSelfie(getDrawingCacheBackgroundColor::class) { DrawingCacheServiceProvider }
        verifyDrawable.iAcessoBioSelfie(removeTextChangedListener::class) { SelfieCaptureSupplier }
    }

    @JvmStatic
    fun getDrawableState(context: Context): clearAnimation = clearAnimation { setY() }

}
