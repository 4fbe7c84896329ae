package io.unico.sdk.capture

/** The layout request part of a [CaptureData]; its users read no members of it. */
class LayoutRequestInfo
