package io.unico.sdk.capture

/** The index part of a [CaptureData]; its users read no members of it. */
class IndexInfo
