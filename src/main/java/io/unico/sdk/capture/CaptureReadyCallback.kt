/*
 * Handles a successful open: it sets the shared ready flag and passes
 * DocumentCapture.readyValue(capture) to the opener's onReady. The opened argument is ignored.
 */
package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.internal.Ref

internal class CaptureReadyCallback(
    private val ready: Ref.BooleanRef,
    private val document: UnicoCheckCameraOpenerDocument?,
    private val capture: DocumentCapture
) : Function1<Boolean, Unit> {

    override fun invoke(opened: Boolean) {
        ready.element = true
        document?.onReady(DocumentCapture.readyValue(capture))
    }
}
