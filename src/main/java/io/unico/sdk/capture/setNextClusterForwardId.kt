package io.unico.sdk.capture

/** A dependency (shrunk name) that [UnicoCheckLoaderInjectionsImpl] (registered by [PositionProviderFunction]) takes; no file calls a member of it. */
internal interface setNextClusterForwardId
