package io.unico.sdk.capture

/** [CaptureModuleDefinitions]'s provider of the [onDrawScrollBars]: the [getDrawable] it assembles. */
internal object DrawableStateSupplier : () -> onDrawScrollBars {
    override fun invoke(): onDrawScrollBars = CaptureModuleDefinitions.getDrawableState(CaptureModuleDefinitions)
}
