package io.unico.sdk.capture

/** The overlays attached to the camera preview ([PreviewViewBinder]). */
interface OverlayRegistry {
    fun overlays(): List<PreviewOverlay>
}
