package io.unico.sdk.capture

/** A captured picture: the two values a picture source gives (CaptureFlow builds it; CaptureDetails carries one). */
data class CapturedPicture(val primaryValue: Any?, val secondaryValue: Any?)
