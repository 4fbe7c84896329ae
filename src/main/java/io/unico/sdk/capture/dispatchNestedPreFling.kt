package io.unico.sdk.capture

/** A service [setScrollIndicators] reads a text from (its provider: [setScrollIndicators2]). */
interface dispatchNestedPreFling {
    fun setX(): String
}
