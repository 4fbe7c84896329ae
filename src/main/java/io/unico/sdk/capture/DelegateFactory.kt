/*
 * Makes a new ContextDelegate for the given Context on each call, either through invoke() or
 * through the static create helper.
 */
package io.unico.sdk.capture

import android.content.Context

import kotlin.jvm.functions.Function0

internal class DelegateFactory(private val context: Context) : Function0<ContextDelegate> {

    override operator fun invoke(): ContextDelegate = ContextDelegate(context)

    companion object {
        @JvmStatic
        fun create(context: Context): ContextDelegate {
            return ContextDelegate(context)
        }
    }
}
