package io.unico.sdk.capture

/** Fetches a text for a document's number and country. */
interface StringResultSource {
    suspend fun fetch(documentNumber: String, documentCountry: String): Outcome<String>
}
