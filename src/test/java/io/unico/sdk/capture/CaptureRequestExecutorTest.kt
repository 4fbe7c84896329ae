package io.unico.sdk.capture

import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.junit.Test

/** CaptureRequestExecutor builds a liveness body when it has liveness data, a preflight body (with the image) otherwise. */
class CaptureRequestExecutorTest {

    private fun bodyFor(livenessData: LivenessData?): String {
        var body = ""
        CaptureRequestExecutor(Dispatchers.Unconfined, Dispatchers.Unconfined)
            .execute(mapOf("h" to "v"), "aW1n", livenessData, PreflightData()) { body = it }
        return body
    }

    @Test
    fun livenessDataChoosesTheLivenessBody() {
        val liveness = bodyFor(LivenessData())
        assertTrue(liveness, liveness.contains("livenessData") && !liveness.contains("aW1n"))

        val preflight = bodyFor(null)
        assertTrue(preflight, preflight.contains("aW1n") && preflight.contains("preflightData"))
    }
}
