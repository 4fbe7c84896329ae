package io.unico.sdk.capture

import java.lang.reflect.Type

/** Sends a request to a path of the server and gives the response read as [type], or the exception it met. */
interface ApiRequester {
    suspend fun request(s: String, interceptor: RequestConfig, type: Type): Any?
}
