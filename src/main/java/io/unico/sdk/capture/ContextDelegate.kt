package io.unico.sdk.capture

import android.content.Context

/** Wraps the context that [DelegateFactory] is given; its users read no members of it. */
class ContextDelegate(val context: Context)
