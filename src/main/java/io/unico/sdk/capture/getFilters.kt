package io.unico.sdk.capture

/** A service of [RecordServiceFacade] (its provider: [setScrollIndicators1]). */
interface getFilters {
    fun iAcessoBioSelfie(rendering: hasOverlappingRendering?): getRotationX
}
