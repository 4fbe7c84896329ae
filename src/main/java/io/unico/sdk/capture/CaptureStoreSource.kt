package io.unico.sdk.capture

/** Looked up in the registry by [SetAlwaysDrawnFactory]; callers use no members of it. */
interface CaptureStoreSource
