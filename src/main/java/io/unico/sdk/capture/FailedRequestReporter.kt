/*
 * Turns a FailedRequest into a RequestReport by passing the parser's two destructured results to
 * its constructor in order.
 */
package io.unico.sdk.capture

class FailedRequestReporter(private val provider: FailedRequestParser) {

    fun createReport(failedRequest: FailedRequest): RequestReport {
        val (requestAttempt, axisY) = provider.parse(failedRequest)
        return RequestReport(requestAttempt, axisY)
    }
}
