package io.unico.sdk.capture

/** What a [Reader] is asked for: the path of a call. */
data class SourceRequest(val path: String)
