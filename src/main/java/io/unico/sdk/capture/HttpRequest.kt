package io.unico.sdk.capture

import java.lang.reflect.Type

/** One request for [HttpExecutor]: the path under its base url, verb, headers and body. */
class HttpRequest(
    private val path: String,
    private val method: String = HttpMethod.GET.value(),
    private val headers: Map<String, String>? = null,
    private val body: Any? = null,
    private val rawBody: String? = null,
    private val responseType: Type = Any::class.java,
    private val pathParameter: PathParameter? = null,
) {
    fun path(): String = path
    fun method(): String = method
    fun headers(): Map<String, String>? = headers
    fun body(): Any? = body
    fun rawBody(): String? = rawBody
    fun responseType(): Type = responseType
    fun pathParameter(): PathParameter? = pathParameter

    companion object {
        /** The outlined accessor [HttpExecutor] calls: args[0] is the request, the answer its path. */
        @JvmStatic
        fun dispatch(args: Array<Any>, a: Int, b: Int, c: Int): Any = (args[0] as HttpRequest).path()
    }
}
