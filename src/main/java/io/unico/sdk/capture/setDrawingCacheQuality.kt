package io.unico.sdk.capture

/** The document view (shrunk name) [fillInStackTrace] hands on; no file calls a member of it. */
interface setDrawingCacheQuality
