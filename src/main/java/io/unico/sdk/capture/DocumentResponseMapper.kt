package io.unico.sdk.capture

/** Turns the server's answer to a document submission into its result ([RemoteDocumentSubmitter]). */
internal interface DocumentResponseMapper {
    fun toResult(response: DocumentResponse): DocumentResult
}
