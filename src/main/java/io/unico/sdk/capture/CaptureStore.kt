package io.unico.sdk.capture

/** What [SetAlwaysDrawnFactory] builds over the registered [CaptureStoreSource]. */
class CaptureStore(val source: CaptureStoreSource)
