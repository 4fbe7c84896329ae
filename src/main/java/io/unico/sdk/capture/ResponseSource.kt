package io.unico.sdk.capture

/** Fetches the server's response for a document's number and country. */
interface ResponseSource {
    suspend fun fetch(documentNumber: String, documentCountry: String): Outcome<Any?>
}
