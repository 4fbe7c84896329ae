/*
 * Resolves a URL by passing both arguments unchanged to UrlBuilder.build.
 */
package io.unico.sdk.capture

class UrlResolver(private val layer: UrlBuilder) {

    fun resolve(url: String, customDomain: String) =
        layer.build(url, customDomain)
}
