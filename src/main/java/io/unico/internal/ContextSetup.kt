package io.unico.internal

import android.content.Context

/** Start-up step run by OzLivenessSDK.init: hands the application context to ActionVideoStorage. */
internal class ContextSetup(private val context: Context) : Runnable {
    override fun run() {
        ActionVideoStorage.attach(context.applicationContext)
    }
}
