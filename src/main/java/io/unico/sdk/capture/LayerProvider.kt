package io.unico.sdk.capture

/** The [LayerSource] that [CaptureDependenciesModule] registers for [LayerServiceProvider]. */
internal object LayerProvider : LayerSource
