package io.unico.sdk.capture

/** A service of [setScrollIndicators] (its provider: [setScrollIndicators5]). */
interface drawChild {
    fun dispatchDisplayHint(): getRotationY
}
