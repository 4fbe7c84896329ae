package io.unico.sdk.capture

/** Applies a capture theme to the FaceTec screens (see FaceTecCustomizer). */
interface CustomizationApplier {
    fun applyTheme(theme: CaptureTheme, shouldShowBranding: Boolean?)
}
