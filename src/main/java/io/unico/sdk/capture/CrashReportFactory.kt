package io.unico.sdk.capture

/** Makes a crash report of an exception. */
interface CrashReportFactory {
    fun create(exception: Throwable): CrashReport
}
