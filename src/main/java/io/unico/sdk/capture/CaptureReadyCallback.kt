package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.internal.p_2

internal class CaptureReadyCallback(
    private val ready: p_2,
    private val document: UnicoCheckCameraOpenerDocument?,
    private val capture: DocumentCapture
) : Function1<Boolean, Unit> {

    override fun invoke(opened: Boolean) {
        ready.a = true
        document?.onReady(DocumentCapture.readyValue(capture))
    }
}
