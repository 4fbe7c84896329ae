package io.unico.internal

import android.content.Context
import io.unico.liveness.sdk.core.NativeLibWrapper

/** Start-up step run by OzLivenessSDK.init: makes sure the native library is loaded. */
internal class NativeSetup(private val wrapper: NativeLibWrapper, private val context: Context) : Runnable {
    override fun run() {
        wrapper.initialize()
    }
}
