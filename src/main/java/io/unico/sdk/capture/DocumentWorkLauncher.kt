package io.unico.sdk.capture

import android.content.Context

/** Hands a document view's work (context, view, result handler) to the [ApplicationScope] and gives that scope back. */
object DocumentWorkLauncher {
    @JvmStatic
    fun getDrawableState(context: Context, documentView: DocumentView, resultHandler: DocumentResultHandler): ApplicationScope {
        val applicationScope = ApplicationScope.iAcessoBioSelfie
        applicationScope.getDrawableState(DocumentViewParams(context, documentView, null, resultHandler))
        return applicationScope
    }
}
