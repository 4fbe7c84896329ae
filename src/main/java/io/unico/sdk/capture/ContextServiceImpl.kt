package io.unico.sdk.capture

import android.content.Context

/** The [CaptureServices.ContextService] over the app's [Context] ([ContextFactory]). */
class ContextServiceImpl(val context: Context) : CaptureServices.ContextService
