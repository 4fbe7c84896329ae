package io.unico.sdk.capture

/** What [LayerServiceProvider] builds and [DrawingCacheServiceProvider] looks up. */
interface LayerService
