package io.unico.sdk.capture

/** The page part of a [CaptureData]; its users read no members of it. */
class PageInfo
