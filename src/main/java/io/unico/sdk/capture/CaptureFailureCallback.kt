package io.unico.sdk.capture

import kotlin.Unit
import kotlin.jvm.internal.p_2

internal class CaptureFailureCallback(
    private val ready: p_2,
    private val document: UnicoCheckCameraOpenerDocument?
) : Function1<CaptureError, Unit> {

    override fun invoke(error: CaptureError) {
        ready.a = false
        document?.onError(error.code, error.message)
    }
}
