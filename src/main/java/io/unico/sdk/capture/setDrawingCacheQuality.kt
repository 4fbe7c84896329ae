package io.unico.sdk.capture

/** The document view (shrunk name) [DocumentWorkLauncher] hands on; no file calls a member of it. */
interface setDrawingCacheQuality
