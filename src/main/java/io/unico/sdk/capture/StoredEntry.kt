package io.unico.sdk.capture

/** One entry gathered by [StoredEntriesFlushTask]. */
data class StoredEntry(val value: String)
