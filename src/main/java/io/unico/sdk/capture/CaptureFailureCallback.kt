/*
 * Handles a capture error: it clears the ready flag and forwards the error's description to the
 * document opener's onError, if an opener is present.
 */
package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.internal.Ref

internal class CaptureFailureCallback(
    private val ready: Ref.BooleanRef,
    private val document: UnicoCheckCameraOpenerDocument?
) : Function1<CaptureError, Unit> {

    override fun invoke(error: CaptureError) {
        // The flag is cleared before the listener is notified.
        ready.element = false
        document?.onError(error.description)
    }
}
