/*
 * Encodes text's UTF-8 bytes as Base64 on one line, since NO_WRAP adds no line breaks.
 */
@file:JvmName("Base64Encoding")

package io.unico.sdk.capture

import android.util.Base64

fun encodeBase64(text: String): String {
    return Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
}
