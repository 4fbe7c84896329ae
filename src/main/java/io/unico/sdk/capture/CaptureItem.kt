package io.unico.sdk.capture

/** Named only as a type, by [CaptureConfig.3], [CaptureRepository], [CaptureSettings.2], [FlowConfig]; they use no members of it. */
class CaptureItem
