package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** CaptureProcessor submits the request with the fetched token: a refused submission fails with its message. */
class CaptureProcessorTest {

    private fun processor(answer: Any?) = CaptureProcessor(
        object : CaptureService() {
            override fun <T> submit(code: String?, context: Any?, type: Class<T>): Any? = answer
        },
        RequestContext("client", "bundle", "1", emptyList()),
        object : TokenRepository {
            override suspend fun fetchToken(key: String): Outcome<TokenResponse> = Outcome.Success(TokenResponse("token"))
        }
    )

    @Test
    fun acceptedGivesTheServersVerdictAndRefusedFails() = runBlocking {
        val accepted = processor(CaptureResponse(success = true)).process(CaptureRequest("code", "key"))
        assertEquals(true, (accepted as Outcome.Success).value())

        val refused = processor(CaptureException("refused")).process(CaptureRequest("code", "key"))
        assertEquals("refused", (refused as Outcome.Failure).reason().message)
    }
}
