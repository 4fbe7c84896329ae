package io.unico.sdk.capture

/** A service [setScrollIndicators] reads a text from (its provider: [setScrollIndicators4]). */
interface setNavigationIcon {
    fun dispatchDisplayHint(): String
}
