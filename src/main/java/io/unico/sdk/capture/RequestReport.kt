package io.unico.sdk.capture

/** The report of a failed request: the two values [FailedRequestParser] read ([FailedRequestReporter]); no caller reads a member of it. */
data class RequestReport(val requestAttempt: Any?, val axisY: Any?)
