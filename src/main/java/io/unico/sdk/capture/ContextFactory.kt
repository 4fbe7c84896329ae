/*
 * Supplies ContextService as a plain function: each invoke calls create, which builds a new
 * ContextServiceImpl around the one held Context.
 */
package io.unico.sdk.capture

import android.content.Context

internal class ContextFactory(
    private val context: Context
) : () -> CaptureServices.ContextService {

    fun create(): CaptureServices.ContextService =
        ContextServiceImpl(
            context = context,
        )

    override fun invoke(): CaptureServices.ContextService =
        create()
}
