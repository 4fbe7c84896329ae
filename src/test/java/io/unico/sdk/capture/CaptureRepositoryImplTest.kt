package io.unico.sdk.capture

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * CaptureRepositoryImpl's three-value fetch maps a successful response, turns a response the mapper
 * can't map into a failure, and passes the data source's failure on with its reason.
 */
class CaptureRepositoryImplTest {

    private fun repository(outcome: Outcome<CaptureResponse>, mapped: CaptureResult?) =
        CaptureRepositoryImpl(object : CaptureDataSource {
            override suspend fun create(identifier: String, primaryValue: String, secondaryValue: String) = outcome
            override suspend fun load(request: String?): Outcome<CaptureResponse?> = throw AssertionError()
        }, Mapper<CaptureResponse, CaptureResult?> { mapped })

    @Test
    fun fetchMapsSuccessAndReportsUnmappableAndFailedResponses() = runBlocking {
        val result = CaptureResult.Error(7)
        val mapped = repository(Outcome.Success(CaptureResponse(success = true)), result).fetch("a", "b", "c")
        assertSame(result, (mapped as Outcome.Success).value())

        val unmapped = repository(Outcome.Success(CaptureResponse()), null).fetch("a", "b", "c")
        assertTrue(unmapped is Outcome.Failure)

        val reason = FailureReason("offline")
        val failed = repository(Outcome.Failure(reason), result).fetch("a", "b", "c")
        assertSame(reason, (failed as Outcome.Failure).reason())
    }
}
