/*
 * Performs one blocking HTTP exchange for an HttpRequest using HttpURLConnection. The URL is the
 * stored base URL plus a path obtained from HttpRequest.dispatch, with an optional path-parameter
 * placeholder replaced. Then the method and headers are set, a body is written for POST, PUT and
 * PATCH, and the response text is read and parsed by Gson into the request's response type.
 * withBaseUrl should be called before send, because a null base URL is inserted as the text
 * "null". I/O errors are printed rather than thrown, so send returns an HttpResponse whether or
 * not the request succeeded.
 */
package io.unico.sdk.capture

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.StandardCharsets

import kotlin.text.contains

class HttpExecutor {

    private fun buildUrl(pivot: HttpRequest): URL? {
        return try {
            // If baseUrl was never set, the string template puts "null" in front of the path.
            val url = "$baseUrl${HttpRequest.dispatch(arrayOf<Any>(pivot), 1394259109, -1394259109, System.identityHashCode(pivot)) as String}"
            // Only the single PathParameter returned by pathParameter() is substituted; a null
            // parameter leaves the URL unchanged.
            URL(pivot.pathParameter()?.let {
                url.appendOptions(it)
            } ?: url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // A null URL skips the connection, leaving code 0 and an empty response.
            null
        }
    }

    private fun request(pivot: HttpRequest): HttpResponse {
        var code = 0
        var error = ""
        var response = ""
        try {
            val url = buildUrl(pivot)
            val con = url?.openConnection() as HttpURLConnection?

            if (con != null) {
                con.requestMethod = pivot.method()
                applyHeaders(con, pivot)
                con.writeBody(pivot)

                // Reading responseCode sends the request, so headers and body must already be
                // applied at this point.
                code = con.responseCode
                error = con.responseMessage
                response = try {
                    // The connection is disconnected only when reading succeeds.
                    con.readResponse().also { con.disconnect() }
                } catch (e: IOException) {
                    e.printStackTrace()
                    ""
                }
            }
        } catch (e: IOException) {
            // code keeps whatever value was read before the failure; for example, it stays 0 if
            // the connection could not be opened.
            error = ""
            e.printStackTrace()
        }

        return try {
            // Gson returns null for an empty string, so a missing body gives a null payload, while
            // unparsable text falls back to an empty-string payload.
            HttpResponse(code, error, Gson().fromJson<Any>(response, pivot.responseType()))
        } catch (e: Exception) {
            HttpResponse(code, error, "")
        }
    }

    private fun HttpURLConnection.readResponse(): String {
        val stringBuilder = StringBuilder()
        // Codes 100–399 read the input stream, 400–599 read the error stream when one exists, and
        // anything else yields an empty string.
        val bufferedReader = when (responseCode) {
            in 100..399 -> BufferedReader(InputStreamReader(inputStream))
            in 400..599 -> errorStream?.let { BufferedReader(InputStreamReader(it)) }
            else -> null
        }

        var line: String?
        while (bufferedReader?.readLine().also { line = it } != null) {
            // Each line is trimmed and appended without a separator, so a multi-line body becomes
            // one joined string.
            stringBuilder.append(line!!.trim { it <= ' ' })
        }

        return stringBuilder.toString()
    }

    fun send(pivot: HttpRequest): HttpResponse {
        return request(pivot)
    }

    private var baseUrl: String? = null

    fun withBaseUrl(baseUrl: String?): HttpExecutor {
        this.baseUrl = baseUrl
        return this
    }

    companion object {
        /**
         * The first header that throws stops the loop, so headers after it are not set.
         */
        private fun applyHeaders(con: HttpURLConnection, pivot: HttpRequest) = try {
            pivot.headers()?.forEach {
                con.setRequestProperty(it.key, it.value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Puts the parameter value in place of its "{name}" placeholder.
        private fun String.appendOptions(options: PathParameter?): String {
            var url = this
            if (options != null) {
                url = url.replace("{" + options.name() + "}", options.value())
            }
            return url
        }

        private fun HttpURLConnection.writeBody(pivot: HttpRequest) {
            val method = pivot.method()
            // Other methods, such as GET or DELETE, send no body.
            if (method == HttpMethod.POST.value() || method == HttpMethod.PUT.value() || method == HttpMethod.PATCH.value()) {
                try {
                    doOutput = true
                    outputStream.use { os ->
                        val queue = if (pivot.rawBody() == null) {
                            toJson(pivot.body()).toByteArray(StandardCharsets.UTF_8)
                        } else {
                            pivot.rawBody()!!.toByteArray(StandardCharsets.UTF_8)
                        }

                        os.write(queue, 0, queue.size)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        private fun toJson(body: Any?): String = Gson().toJson(body)
    }
}
