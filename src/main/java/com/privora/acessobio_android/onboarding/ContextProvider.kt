/*
 * Hands back the same Context given at construction on every invoke, never a new one.
 */
package com.privora.acessobio_android.onboarding

import android.content.Context

import kotlin.jvm.functions.Function0

internal class ContextProvider(private val context: Context) : Function0<Context> {
    override fun invoke(): Context {
        return context
    }
}
