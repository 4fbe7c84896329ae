package io.unico.sdk.capture

import android.content.Context

internal object DelegateFactory {

    @JvmStatic
    fun create(context: Context): Delegate {
        return Delegate(context)
    }
}
