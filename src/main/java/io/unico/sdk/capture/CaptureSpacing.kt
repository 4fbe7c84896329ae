package io.unico.sdk.capture

/** The spacing part of a [CaptureDataPair]; its users read no members of it. */
class CaptureSpacing
