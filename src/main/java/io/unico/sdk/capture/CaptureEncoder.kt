package io.unico.sdk.capture

import android.util.Base64

/** Encodes a captured picture's bytes as Base64 text for an upload body (CaptureUploadRepository). */
object CaptureEncoder {
    fun encode(capture: ByteArray): String = Base64.encodeToString(capture, Base64.NO_WRAP)
}
