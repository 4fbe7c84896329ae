package io.unico.sdk.capture

/** The [LayerSource] that [getColorBackgroundBottomDocument] registers for [LayerServiceProvider]. */
internal object LayerProvider : LayerSource
