package io.unico.sdk.capture

/** Named only as a type, by CaptureRequestExecutor and [PreflightBodyBuilder]; they use no members of it. */
class PreflightData
