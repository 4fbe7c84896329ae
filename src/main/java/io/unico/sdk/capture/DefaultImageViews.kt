/*
 * Registers the primary and secondary image views with ImageViewRegistry in one call.
 */
package io.unico.sdk.capture

import kotlin.collections.listOf

object DefaultImageViews {
    @JvmStatic
    fun register() {
        ImageViewRegistry.registerAll(listOf(*arrayOf<ImageView>(PrimaryImageView, SecondaryImageView)))
    }
}
