package io.unico.sdk.capture

/** What [DrawingCacheServiceProvider] builds over the registered [LayerService]. */
class DrawingCacheService(val layerService: LayerService)
