package io.unico.sdk.capture

/** One entry gathered by [createAccessibilityNodeInfo]. */
data class StoredEntry(val value: String)
