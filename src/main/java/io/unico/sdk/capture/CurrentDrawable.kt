package io.unico.sdk.capture

/** Registered by [CaptureRegistry] through [CurrentDrawableFactory]; callers use no members. */
class CurrentDrawable
