package io.unico.sdk.capture

/** Reads the two values a [RequestReport] holds from a [FailedRequest] ([FailedRequestReporter]). */
fun interface FailedRequestParser {
    fun parse(failedRequest: FailedRequest): Pair<Any?, Any?>
}
