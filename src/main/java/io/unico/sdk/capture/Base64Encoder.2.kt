@file:JvmName("Base64Encoder")

package io.unico.sdk.capture

import android.util.Base64

fun encode(bytes: ByteArray): String =
    Base64.encodeToString(bytes, Base64.NO_WRAP)
