package io.unico.sdk.capture

/** Looked up in the registry by [CaptureSessionProvider]; callers use no members of it. */
interface CaptureMessenger
