package io.unico.internal

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: writes the names of the headers sent and received to the SDK log (at the
 * detail level). Values are left out, so tokens never reach the log; a failing log never fails the call.
 */
internal class HeaderLoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        runCatching { EventLogger.logDetail(message = "> ${request.url} ${request.headers.namesText()}") }
        val response = chain.proceed(request)
        runCatching { EventLogger.logDetail(message = "< ${response.code} ${response.headers.namesText()}") }
        return response
    }

    private fun Headers.namesText(): String = names().joinToString(",")
}
