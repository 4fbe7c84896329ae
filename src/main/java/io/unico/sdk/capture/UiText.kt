package io.unico.sdk.capture

/** Named only as a type, by [CaptureConfig]; it uses no members of it. */
class UiText
