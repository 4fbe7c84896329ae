package io.unico.sdk.capture

import android.content.Context

/** The SDK's storage module (UnicoCheckLoader loads it without a context, TextCipher with one); it registers nothing of its own here. */
object StorageModule {
    @JvmStatic
    fun create(context: Context? = null): DependencyModule = DependencyModule {}
}
