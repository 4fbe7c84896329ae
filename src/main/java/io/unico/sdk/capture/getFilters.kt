package io.unico.sdk.capture

/** A service of [setScrollIndicators] (its provider: [setScrollIndicators1]). */
interface getFilters {
    fun iAcessoBioSelfie(rendering: hasOverlappingRendering?): getRotationX
}
