package io.unico.sdk.capture

/**
 * What [MediaPayloadBuilder.build] returns: the best shot (Base64) and, per video, its entries keyed
 * by the builder's (hidden) names.
 */
data class MediaPayload(
    val bestShot: String,
    val media: Map<String, Map<String, String>>
)
