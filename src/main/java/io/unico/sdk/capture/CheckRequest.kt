package io.unico.sdk.capture

/** Asks a [CheckEvaluator] to run the check of [type] over the [entries]. */
data class CheckRequest(val type: CheckType, val entries: List<Any?>)
