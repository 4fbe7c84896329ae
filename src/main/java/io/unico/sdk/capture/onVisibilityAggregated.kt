package io.unico.sdk.capture

/** One entry gathered by [createAccessibilityNodeInfo]. */
data class onVisibilityAggregated(val value: String)
