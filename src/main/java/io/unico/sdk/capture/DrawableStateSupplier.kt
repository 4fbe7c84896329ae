package io.unico.sdk.capture

/** [setWebChromeClient]'s provider of the [onDrawScrollBars]: the [getDrawable] it assembles. */
internal object DrawableStateSupplier : () -> onDrawScrollBars {
    override fun invoke(): onDrawScrollBars = setWebChromeClient.getDrawableState(setWebChromeClient)
}
