package io.unico.sdk.capture

/** The three location values of a capture's metadata ([CaptureMetadata]). */
data class Geolocation(
    val first: String?,
    val second: String?,
    val third: String?,
)
