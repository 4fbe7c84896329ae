package io.unico.sdk.capture

/** Says whether an uncaught exception should be reported. */
interface ExceptionFilter {
    fun shouldReport(exception: Throwable): Boolean
}
