package io.unico.sdk.capture

import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.lang.reflect.Type

/**
 * Builds one JSON request (base url, path, query parameters, headers, method, body) and runs it
 * with OkHttp; the response body is read with Gson into the type the caller asks for.
 * Each setter changes this builder and returns it, so calls chain.
 */
class RequestBuilder(
    private val client: OkHttpClient = OkHttpClient(),
    private val gson: Gson = Gson(),
) {
    private var base: String = ""
    private var path: String = ""
    private var method: String? = null
    private var body: Any? = null
    private val headers: MutableMap<String, String> = LinkedHashMap()
    private val params: MutableMap<String, String> = LinkedHashMap()
    private var tag: Any? = null

    fun baseUrl(url: String): RequestBuilder = apply { base = url }
    fun url(url: String): RequestBuilder = baseUrl(url)
    fun target(url: String): RequestBuilder = baseUrl(url)
    fun withTarget(url: String): RequestBuilder = baseUrl(url)

    fun path(path: String): RequestBuilder = apply { this.path = path }
    fun endpoint(path: String): RequestBuilder = path(path)

    fun params(params: Map<String, Any?>): RequestBuilder = apply {
        params.forEach { (key, value) -> if (value != null) this.params[key] = value.toString() }
    }

    fun headers(headers: Map<String, String?>): RequestBuilder = apply {
        headers.forEach { (key, value) -> if (value != null) this.headers[key] = value }
    }

    fun method(method: String): RequestBuilder = apply { this.method = method }

    /** Attaches an object to the request (OkHttp's tag). */
    fun attach(tag: Any): RequestBuilder = apply { this.tag = tag }

    fun body(body: Any?): RequestBuilder = apply { this.body = body }
    fun alternativeBody(body: Any?): RequestBuilder = body(body)

    fun <T> post(type: Class<T>): T = method(HttpMethod.POST.value()).execute(type)
    fun <T> alternativePost(type: Class<T>): T = post(type)

    @Suppress("UNCHECKED_CAST")
    fun <T> execute(type: Class<T>): T = execute(type as Type) as T

    /** Runs the request; throws [IOException] when it fails or the server answers with an error. */
    fun execute(type: Type): Any? {
        val url = (base.trimEnd('/') + "/" + path.trimStart('/')).trimEnd('/').toHttpUrl().newBuilder()
        params.forEach { (key, value) -> url.addQueryParameter(key, value) }
        val verb = method ?: if (body != null) HttpMethod.POST.value() else HttpMethod.GET.value()
        val payload = body?.let { (it as? String ?: gson.toJson(it)).toRequestBody(JSON) }
        val request = Request.Builder().url(url.build())
            .apply { headers.forEach { (key, value) -> header(key, value) } }
            .method(verb, payload)
            .tag(tag)
            .build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${response.message}")
            return gson.fromJson<Any?>(text, type)
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
