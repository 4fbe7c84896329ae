package io.unico.sdk.capture

/** The [PreviewResizer] over the registered [PreviewResizerSource]. */
class PreviewResizerAdapter(val source: PreviewResizerSource) : PreviewResizer
