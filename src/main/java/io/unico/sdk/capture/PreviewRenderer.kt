package io.unico.sdk.capture

/** Registered in the service locator by [CaptureInjections]; callers use no members of it. */
class PreviewRenderer
