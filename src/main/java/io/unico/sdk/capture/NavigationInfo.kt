package io.unico.sdk.capture

/** The navigation part of a [CaptureData]; its users read no members of it. */
class NavigationInfo
