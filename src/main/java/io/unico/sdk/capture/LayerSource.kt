package io.unico.sdk.capture

/** Looked up in the registry by [LayerServiceProvider]; callers use no members of it. */
interface LayerSource
