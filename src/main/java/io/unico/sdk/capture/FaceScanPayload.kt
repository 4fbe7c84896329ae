package io.unico.sdk.capture

/** The face scan of a session: its first audit-trail image, the scan and its first low-quality audit-trail image (Base64). */
data class FaceScanPayload(
    val auditTrailImage: String,
    val faceScan: String,
    val lowQualityAuditTrailImage: String,
)
