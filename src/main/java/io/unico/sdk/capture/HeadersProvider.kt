package io.unico.sdk.capture

/** Gives the headers of the SDK's requests. */
interface HeadersProvider {
    fun getHeaders(): Map<String, String>
}
