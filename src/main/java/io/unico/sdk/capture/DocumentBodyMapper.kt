package io.unico.sdk.capture

/** Turns a captured document into the body [RemoteDocumentSubmitter] sends. */
internal interface DocumentBodyMapper {
    fun toBody(document: CapturedDocument): Any
}
