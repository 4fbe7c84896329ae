package io.unico.sdk.capture

/** What a successful face-scan session hands back: audit images, face scan and low-quality audit trail. */
data class AuditPayload(
    val imagesBase64: String?,
    val faceScanB64: String?,
    val gestureB64: String?,
)
