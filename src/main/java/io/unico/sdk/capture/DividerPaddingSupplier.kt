/*
 * Provides a zero-argument function whose invoke returns the result of
 * CaptureModuleDefinitions.iAcessoBioSelfie, passing that same object as its argument.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object DividerPaddingSupplier : Lambda<Any?>(0), Function0<Any?> {
    fun iAcessoBioSelfie(): getDividerPadding {
        return CaptureModuleDefinitions.iAcessoBioSelfie(CaptureModuleDefinitions)
    }

    override fun invoke(): Any? {
        return iAcessoBioSelfie()
    }
}
