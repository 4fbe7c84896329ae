package io.unico.sdk.capture

/** The [LayerService] over the registered [LayerSource]. */
class LayerServiceImpl(val source: LayerSource) : LayerService
