/*
 * Builds CaptureProcessor over a CaptureService whose submit returns a fixed answer and a
 * TokenRepository whose fetchToken returns a fixed Outcome. A CaptureResponse answer gives Success
 * with the response's success flag. A CaptureException answer gives Failure with its message, and
 * a failed token fetch gives Failure with that fetch's reason.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** CaptureProcessor submits the request with the fetched token: a refused submission or token fetch fails with its message. */
class CaptureProcessorTest {

    /**
     * The token defaults to a successful fetch, so only the third case has to pass its own.
     */
    private fun processor(answer: Any?, token: Outcome<TokenResponse> = Outcome.Success(TokenResponse("token"))) = CaptureProcessor(
        object : CaptureService() {
            // submit ignores its inputs and returns answer as Any?, so one helper can supply
            // either a response or an exception object.
            override fun <T> submit(code: String?, context: Any?, type: Class<T>): Any? = answer
        },
        RequestContext("client", "bundle", "1", emptyList()),
        object : TokenRepository {
            override suspend fun fetchToken(key: String): Outcome<TokenResponse> = token
        }
    )

    @Test
    fun acceptedGivesTheServersVerdictAndRefusedFails() = runBlocking {
        val accepted = processor(CaptureResponse(success = true)).process(CaptureRequest("code", "key"))
        assertEquals(true, (accepted as Outcome.Success).value())

        val refused = processor(CaptureException("refused")).process(CaptureRequest("code", "key"))
        assertEquals("refused", (refused as Outcome.Failure).reason().message)
    }

    @Test
    fun aFailedTokenFetchFails() = runBlocking {
        // The submitted answer is a success here, so the "offline" message can come only from the
        // token fetch.
        val offline = processor(CaptureResponse(success = true), Outcome.Failure(FailureReason("offline")))
            .process(CaptureRequest("code", "key"))
        assertEquals("offline", (offline as Outcome.Failure).reason().message)
    }
}
