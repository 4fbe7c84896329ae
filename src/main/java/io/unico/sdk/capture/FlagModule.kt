package io.unico.sdk.capture

import android.content.Context

/**
 * The module [SdkLoader] loads with its flag. No file says what it registers, so it registers
 * nothing: what it would provide resolves only where something else registers it.
 */
object FlagModule {
    @JvmStatic
    fun create(context: Context, param: String, flag: Boolean): DependencyModule = DependencyModule { }
}
