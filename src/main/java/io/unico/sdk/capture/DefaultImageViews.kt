package io.unico.sdk.capture

import kotlin.collections.p_2

object DefaultImageViews {
    @JvmStatic
    fun register() {
        ImageViewRegistry.registerAll(p_2.m(arrayOf<ImageView>(PrimaryImageView, SecondaryImageView)))
    }
}
