/*
 * Wraps a ResponseFetcher that returns a fixed Outcome and checks MappedTextFetcher.fetchText.
 * Success carries the response's text, and Failure keeps the very same FailureReason instance.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** MappedTextFetcher reduces a successful response to its text and passes a failure on unchanged. */
class MappedTextFetcherTest {

    private fun fetcher(outcome: Outcome<TextResponse>) = MappedTextFetcher(object : ResponseFetcher {
        override suspend fun fetchResponse(request: CaptureRequest?): Outcome<TextResponse> = outcome
    })

    @Test
    fun successGivesTheTextAndFailureKeepsItsReason() = runBlocking {
        val success = fetcher(Outcome.Success(object : TextResponse {
            override fun text() = "ready"
        })).fetchText(null)
        assertEquals("ready", (success as Outcome.Success).value())

        val reason = FailureReason("offline")
        val failure = fetcher(Outcome.Failure(reason)).fetchText(null)
        // assertSame rather than assertEquals: the reason must be the same object, not an equal
        // copy.
        assertSame(reason, (failure as Outcome.Failure).reason())
    }
}
