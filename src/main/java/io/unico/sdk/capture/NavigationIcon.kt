package io.unico.sdk.capture

/** Registered by [CaptureModule] through [NavigationIconFactory]; callers use no members. */
class NavigationIcon
