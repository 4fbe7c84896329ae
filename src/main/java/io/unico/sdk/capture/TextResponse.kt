package io.unico.sdk.capture

/** A response that carries a text ([MappedTextFetcher]). */
interface TextResponse {
    fun text(): String
}
