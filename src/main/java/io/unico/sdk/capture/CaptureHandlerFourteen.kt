/*
 * Supplies a new CaptureComponent on every invocation as a zero-argument function, with invoke
 * delegating to createComponent.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object CaptureHandlerFourteen : Lambda<CaptureComponent>(0), Function0<CaptureComponent> {
    override fun invoke(): CaptureComponent {
        return createComponent()
    }

    fun createComponent(): CaptureComponent {
        return CaptureComponent()
    }
}
