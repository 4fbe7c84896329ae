package io.unico.sdk.capture

/** How a request is sent: its HTTP method and headers. */
interface RequestConfig {
    fun method(): String
    fun headers(): MutableMap<String, String>
}
