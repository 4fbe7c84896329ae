package io.unico.sdk.capture

/** The OBB directory part of a [CaptureData]; its users read no members of it. */
class ObbDirInfo
