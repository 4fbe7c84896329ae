package io.unico.sdk.capture

/** The FaceTec screens' branding: whether to show it, and its image (a drawable resource id). */
interface BrandingProvider {
    fun brandingConfig(): Pair<Boolean, Int>
}
