package io.unico.sdk.capture

/** Registered by [CaptureRegistry] through [OnScrollSearchFactory]; callers use no members. */
class ScrollSearchComponent
