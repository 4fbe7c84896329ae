package io.unico.sdk.capture

/** Gives the address documents are submitted to ([RemoteDocumentSubmitter]). */
internal interface TargetProvider {
    fun target(): String
}
