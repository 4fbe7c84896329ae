package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** Gives the response of a face scan session, which CaptureResultLoader maps to a capture result. */
interface CaptureResponseSource {
    suspend fun fetchResponse(): FaceTecSessionResult?
}
