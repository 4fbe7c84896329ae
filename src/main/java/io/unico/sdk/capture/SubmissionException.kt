package io.unico.sdk.capture

/** Why a document submission failed ([RemoteDocumentSubmitter]): an answer of another type, or a failed request. */
internal sealed class SubmissionException : Exception() {
    object InvalidResponse : SubmissionException()

    object RequestFailed : SubmissionException()
}
