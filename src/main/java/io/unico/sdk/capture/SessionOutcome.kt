package io.unico.sdk.capture

/** How a face-scan session ended ([outcomeOf]): its audit payload, or a failure code. */
sealed class SessionOutcome {
    data class Success(val payload: AuditPayload) : SessionOutcome()

    data class Failure(val code: Int) : SessionOutcome()
}
