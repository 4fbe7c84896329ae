package io.unico.sdk.capture

import android.content.Context

/** Hands a document view's work (context, view, result handler) to the [ApplicationScope] and gives that scope back. */
object DocumentWorkLauncher {
    @JvmStatic
    fun getDrawableState(context: Context, documentView: setDrawingCacheQuality, resultHandler: lockCanvas): ApplicationScope {
        val applicationScope = ApplicationScope.iAcessoBioSelfie
        applicationScope.getDrawableState(setImportantForAutofill(context, documentView, null, resultHandler))
        return applicationScope
    }
}
