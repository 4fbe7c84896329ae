package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** What the host is asked to encrypt for a face scan session: the session's result. */
class EncryptionRequest(val sessionResult: FaceTecSessionResult)
