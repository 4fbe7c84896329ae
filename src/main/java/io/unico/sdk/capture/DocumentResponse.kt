package io.unico.sdk.capture

/**
 * The server's answer to a document submission, read by Gson ([RemoteDocumentSubmitter]) and
 * handed to [DocumentResponseMapper]; this copy names none of its fields.
 */
class DocumentResponse
