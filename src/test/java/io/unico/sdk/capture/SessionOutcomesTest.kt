/*
 * Feeds outcomeOf results that differ only in status, all with the same scan and two arrays, and
 * also a null result. A completed session yields the first entry of each array alongside the scan.
 * Cancelling, timing out and a null result each yield their own failure code.
 */
package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** A face-scan session's end, mapped to its outcome: the audit payload, or the status's code. */
class SessionOutcomesTest {

    private fun result(status: FaceTecSessionStatus) =
        FaceTecSessionResult(status, "scan", arrayOf("audit0", "audit1"), arrayOf("low0"))

    @Test
    fun statusesMapToOutcomes() {
        assertEquals(
            SessionOutcome.Success(AuditPayload("audit0", "scan", "low0")),
            outcomeOf(result(FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY)),
        )
        assertEquals(SessionOutcome.Failure(40), outcomeOf(result(FaceTecSessionStatus.USER_CANCELLED)))
        assertEquals(SessionOutcome.Failure(61), outcomeOf(result(FaceTecSessionStatus.TIMEOUT)))
        assertEquals(SessionOutcome.Failure(70), outcomeOf(null))
    }
}
