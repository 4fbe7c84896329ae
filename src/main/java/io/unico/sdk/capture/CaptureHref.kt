package io.unico.sdk.capture

/** The link part of a [CaptureDataPair]; its users read no members of it. */
class CaptureHref
