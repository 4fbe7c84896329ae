package io.unico.sdk.capture

/** Sends a captured document with its parameters and terms hash ([RemoteDocumentSubmitter]). */
internal interface DocumentSubmitter {
    suspend fun submit(
        paramsMap: MutableMap<String, String>, document: CapturedDocument, termsHash: String
    ): DocumentResult
}
