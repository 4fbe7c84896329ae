package io.unico.sdk.capture

/** A service [RecordServiceFacade] reads a text from (its provider: [setScrollIndicators4]). */
interface setNavigationIcon {
    fun dispatchDisplayHint(): String
}
