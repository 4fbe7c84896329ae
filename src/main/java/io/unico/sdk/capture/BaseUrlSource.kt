package io.unico.sdk.capture

/** Gives the base URL ([setX]) that [setScrollIndicators] hands to [setImeHintLocales]'s request builder (its provider: [setScrollIndicators2]). */
interface BaseUrlSource {
    fun setX(): String
}
