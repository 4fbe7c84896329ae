package io.unico.sdk.capture

import android.content.Context

/** One processor held by a [Registry] and run by [ProcessChain] on each request. */
interface Processor {
    fun process(context: Context?, request: Any?)
}
