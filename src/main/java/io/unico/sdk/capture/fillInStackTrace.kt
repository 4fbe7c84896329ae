package io.unico.sdk.capture

import android.content.Context

object fillInStackTrace {
    @JvmStatic
    fun getDrawableState(context: Context, documentView: DocumentView, resultHandler: DocumentResultHandler): debug {
        val applicationScope = debug.iAcessoBioSelfie
        applicationScope.getDrawableState(DocumentViewParams(context, documentView, null, resultHandler))
        return applicationScope
    }
}
