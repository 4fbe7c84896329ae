package io.unico.sdk.capture

/** Loads [ImageView] modules, as [DefaultImageViews] does: each is run by the [ServiceLocator]. */
object ImageViewRegistry {
    @JvmStatic
    fun registerAll(views: List<ImageView>) = ServiceLocator.resetAll(views)
}
