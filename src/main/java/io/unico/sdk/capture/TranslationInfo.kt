package io.unico.sdk.capture

/** The translation part of a [CaptureData]; its users read no members of it. */
class TranslationInfo
