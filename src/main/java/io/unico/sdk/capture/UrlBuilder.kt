package io.unico.sdk.capture

/** Builds a URL from a path and a custom domain. */
interface UrlBuilder {
    fun build(url: String, customDomain: String): String
}
