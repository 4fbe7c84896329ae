package io.unico.sdk.capture

import android.content.Context

object fillInStackTrace {
    @JvmStatic
    fun getDrawableState(context: Context, documentView: setDrawingCacheQuality, resultHandler: lockCanvas): debug {
        val applicationScope = debug.iAcessoBioSelfie
        applicationScope.getDrawableState(setImportantForAutofill(context, documentView, null, resultHandler))
        return applicationScope
    }
}
