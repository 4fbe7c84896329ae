// Stand-in for the licence server (a server that can't be had from this copy): it refuses every
// request, so an online licence is never confirmed.
package io.unico.internal

import io.unico.liveness.sdk.exceptions.LicenseException
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Client of the online licence server at [apiUrl]. No licence server is reachable from this copy:
 * every request is refused.
 */
class OnlineLicenseClient(val apiUrl: String) {
    fun report(first: String, second: String, listener: RequestCallback, third: String) {
        listener.onRefused(LicenseException("Online license check refused"))
    }
}

/**
 * The licence server API of an online licence's [client]. No licence server is reachable from this
 * copy: like the client, it refuses every request.
 */
class OnlineLicenseApi(val client: OnlineLicenseClient) : RequestService {
    override suspend fun check(request: LicenseCheckRequest): Response<LicenseTokenResponse> =
        Response.error(403, "".toResponseBody(null))

    override suspend fun send(id: String, payload: RequestPayload) {
        throw LicenseException("Online license check refused")
    }
}
