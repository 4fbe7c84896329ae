/*
 * Builds SessionCreatorImpl from inline fakes with fixed answers, and makes the repository a
 * reflective proxy that records the token argument of each requestSession call and answers with a
 * session ID built from it. The test runs createSession twice, first with a successful token
 * result and then with a failure. Both runs share the two recording lists, so one assertion each
 * checks both calls in order.
 */
package io.unico.sdk.capture

import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** A session is requested with the access token's value, or an empty one without a token, and its ID is kept. */
class SessionCreatorImplTest {

    private val deviceData = DeviceData("1.0", null, "model", "device", "installation", "14")
    private val body = SessionRequestBody(null, null, null, null, null, null, null)

    private fun create(token: ApiResult<AccessToken>, tokens: MutableList<Any?>, saved: MutableList<String?>): SessionCreatorImpl {
        // The proxy answers every SessionRepository method, so the name assertion fails the test
        // on any call other than requestSession. The test reads args[2] as the token that was
        // sent.
        val repository = Proxy.newProxyInstance(
            SessionRepository::class.java.classLoader, arrayOf(SessionRepository::class.java)
        ) { _, method, args ->
            assertEquals("requestSession", method.name)
            tokens.add(args[2])
            // Echoing the token into the ID ties what is saved to what was sent: "abc" gives
            // "session-abc", and the empty token gives "session-".
            SessionResponse("session-" + args[2])
        } as SessionRepository
        return SessionCreatorImpl(
            object : DeviceDataUseCase { override suspend fun execute() = deviceData },
            object : AccessTokenUseCase { override suspend fun getAccessToken(key: String?) = token },
            object : SdkDataUseCase { override suspend fun execute(): Any? = null },
            object : KeyUseCase { override fun execute(params: Void?): String? = "key" },
            object : HeadersProvider { override fun getHeaders() = mapOf("h" to "v") },
            object : SessionRequestMapper() {
                override fun map(key: String?, sdkData: Any?, deviceData: DeviceData) = body
            },
            object : SessionStorage { override fun saveSessionId(sessionId: String?) { saved.add(sessionId) } },
            repository,
        )
    }

    @Test
    fun requestsWithTheTokenOrEmptyAndKeepsTheSessionId() = runBlocking {
        val tokens = mutableListOf<Any?>()
        val saved = mutableListOf<String?>()

        create(ApiResult.Success(AccessToken("abc")), tokens, saved).createSession()
        create(ApiResult.Failure(IllegalStateException("no token")), tokens, saved).createSession()

        assertEquals(listOf<Any?>("abc", ""), tokens)
        assertEquals(listOf<String?>("session-abc", "session-"), saved)
    }
}
