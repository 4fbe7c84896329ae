package io.unico.sdk.capture

/** A [PreviewSurface] over the registered [AutoFitTextureView]. */
class TexturePreviewSurface(private val view: AutoFitTextureView) : PreviewSurface
