package io.unico.sdk.capture

import android.content.Context

/** The app's [Context], as [ContextServiceFactory] builds it from the registered one. */
class ContextService(val context: Context)
