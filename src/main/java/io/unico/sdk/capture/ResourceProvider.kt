package io.unico.sdk.capture

import android.content.Context

/**
 * The branding that UnicoCheckLoader gives FaceTecCustomizer, from the app's resources. The app
 * declares no branding resource, so branding is off and there is no image (0).
 */
class ResourceProvider(private val context: Context) : BrandingProvider {
    override fun brandingConfig(): Pair<Boolean, Int> = false to 0
}
