package io.unico.sdk.capture

/** An audit event that [EventTracker] tracks under its name (EventTrackerHolder). */
data class AuditEvent(val name: String)
