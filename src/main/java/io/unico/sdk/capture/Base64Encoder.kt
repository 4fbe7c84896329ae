/*
 * Encodes UTF-8 text or raw bytes as Base64 on one line, since NO_WRAP adds no line breaks.
 */
package io.unico.sdk.capture

import android.util.Base64

internal object Base64Encoder {
    @JvmStatic
    fun encode(id: String): String {
        val templateBytes = id.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(templateBytes, Base64.NO_WRAP)
    }

    @JvmStatic
    fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_WRAP)
}
