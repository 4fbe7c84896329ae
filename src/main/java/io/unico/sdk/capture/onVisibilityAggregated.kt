package io.unico.sdk.capture

/** One entry gathered by [StoredEntriesFlushTask]. */
data class onVisibilityAggregated(val value: String)
