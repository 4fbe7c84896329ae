package io.unico.sdk.capture

/** Keeps the crash reports not yet handed to listeners. */
interface CrashStore {
    fun pendingReports(): List<CrashReport>
}
