package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio
import io.unico.internal.HiddenNames

/** The errors a [CaptureCallback] is told of when the capture's own report fails (CaptureResultHandler). */
object CaptureErrorCode {
    /** An unexpected failure; its code and message are hidden in this copy, so reading it throws. */
    @JvmStatic
    val UNEXPECTED: ErrorBio
        get() = throw HiddenNames.hidden()
}
