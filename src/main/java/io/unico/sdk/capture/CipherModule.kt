package io.unico.sdk.capture

import android.content.Context

/** The SDK's cipher module, loaded by [TextCipher] next to [StorageModule]; no [CipherBackend] of its own is known here, so it registers none. */
object CipherModule {
    @JvmStatic
    fun create(context: Context? = null): ServiceModule = ServiceModule {}
}
