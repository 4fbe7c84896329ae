package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptureServiceSubmitTest {

    @Test
    fun submitSendsTheCodeWithTheClientsTokenAndReadsTheAnswer() {
        val sent = mutableListOf<Pair<CaptureRequest, String>>()
        val delegate = object : CaptureDelegate {
            override fun send(request: CaptureRequest, token: String): String? {
                sent.add(request to token)
                return if (sent.size == 1) "{\"success\":true,\"dateTime\":\"2026-12-16\"}" else null
            }
        }
        val service = CaptureService(CaptureClient(delegate, "token-1"))

        val answer = service.submit("code-1", null, CaptureResponse::class.java) as CaptureResponse
        assertEquals(true, answer.success)
        assertEquals("2026-12-16", answer.dateTime)
        assertEquals(CaptureRequest("code-1"), sent[0].first)
        assertEquals("token-1", sent[0].second)

        // No answer: the failure comes back as a CaptureException, as CaptureProcessor expects.
        assertTrue(service.submit("code-2", null, CaptureResponse::class.java) is CaptureException)
    }
}
