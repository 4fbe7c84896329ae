package io.unico.sdk.capture

/** Named only as a type, by [CaptureHandler]; they use no members of it. */
class FocusabilityInfo
