package io.unico.sdk.capture

/** Sends a crash report. */
interface CrashSender {
    fun send(report: CrashReport)
}
