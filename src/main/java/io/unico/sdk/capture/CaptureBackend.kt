package io.unico.sdk.capture

/** Looked up in the registry by [SelfieCaptureProvider]; callers use no members of it. */
interface CaptureBackend
