/*
 * Converts a FaceTec session result into a FaceScanPayload for the capture flow.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

internal object FaceScanPayloadMapper {

    @JvmStatic
    fun fromSessionResult(sessionResult: FaceTecSessionResult): FaceScanPayload {
        // Only the first audit-trail entry is used; an empty list becomes an empty string.
        return FaceScanPayload(
            sessionResult.auditTrailCompressedBase64.getOrNull(0).orEmpty(),
            sessionResult.faceScanBase64,
            sessionResult.lowQualityAuditTrailCompressedBase64.getOrNull(0).orEmpty()
        )
    }
}
