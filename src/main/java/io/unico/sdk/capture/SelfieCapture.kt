package io.unico.sdk.capture

/** What [SelfieCaptureProvider] hands out; callers use no members of it. */
interface SelfieCapture
