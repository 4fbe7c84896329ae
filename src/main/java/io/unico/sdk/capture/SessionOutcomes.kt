/*
 * Translates a face-capture session result into a SessionOutcome. A completed session becomes
 * Success carrying its audit data. Every other status becomes Failure with a numeric code, and so
 * does a null result or a null status.
 */
@file:JvmName("SessionOutcomes")

package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus

/**
 * The codes group by kind: 20 and 21 for session and camera start, 30 to 38 for setup and key
 * problems, 40 to 42 for user cancellation, 50 for a context switch and 61 for a timeout. Code 70
 * covers null and any status not listed.
 */
fun outcomeOf(result: FaceTecSessionResult?): SessionOutcome = when (result?.status) {
    FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> successOutcome(result)
    FaceTecSessionStatus.SESSION_UNSUCCESSFUL -> SessionOutcome.Failure(20)
    FaceTecSessionStatus.CAMERA_INITIALIZATION_ISSUE -> SessionOutcome.Failure(21)
    FaceTecSessionStatus.LOCKED_OUT -> SessionOutcome.Failure(30)
    FaceTecSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED -> SessionOutcome.Failure(31)
    FaceTecSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED -> SessionOutcome.Failure(32)
    FaceTecSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID -> SessionOutcome.Failure(33)
    FaceTecSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED -> SessionOutcome.Failure(34)
    FaceTecSessionStatus.ENCRYPTION_KEY_INVALID -> SessionOutcome.Failure(35)
    FaceTecSessionStatus.CAMERA_PERMISSION_DENIED -> SessionOutcome.Failure(36)
    FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR -> SessionOutcome.Failure(37)
    FaceTecSessionStatus.MISSING_GUIDANCE_IMAGES -> SessionOutcome.Failure(38)
    FaceTecSessionStatus.USER_CANCELLED -> SessionOutcome.Failure(40)
    FaceTecSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON -> SessionOutcome.Failure(41)
    FaceTecSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT -> SessionOutcome.Failure(42)
    FaceTecSessionStatus.CONTEXT_SWITCH -> SessionOutcome.Failure(50)
    FaceTecSessionStatus.TIMEOUT -> SessionOutcome.Failure(61)
    else -> SessionOutcome.Failure(70)
}

/**
 * Only the first element of each audit trail is kept, and an empty trail makes the indexing throw
 * instead of producing Success.
 */
private fun successOutcome(result: FaceTecSessionResult): SessionOutcome =
    SessionOutcome.Success(
        AuditPayload(
            imagesBase64 = result.auditTrailCompressedBase64[0],
            faceScanB64 = result.faceScanBase64,
            gestureB64 = result.lowQualityAuditTrailCompressedBase64[0]
        )
    )
