package io.unico.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Writes each call of the SDK's clients to the SDK log: method, url, then the response code and time
 * taken. A failing log never fails the call.
 */
internal class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val tag = RequestInterceptor::class.java.simpleName
        runCatching { EventLogger.log(tag, "${request.method} ${request.url}") }
        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = (System.nanoTime() - start) / 1_000_000
        runCatching { EventLogger.log(tag, "${response.code} ${request.url} (${tookMs}ms)") }
        return response
    }
}
