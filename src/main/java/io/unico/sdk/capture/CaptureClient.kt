package io.unico.sdk.capture

/**
 * Sends capture requests. Built from a [CaptureDelegate] and an access token (PostOnAnimationFactory)
 * or from a [CaptureService] (CaptureClientFactory); [CaptureService] in turn can be built from a client.
 */
open class CaptureClient private constructor(
    private val delegate: CaptureDelegate?,
    private val token: String?,
    private val service: CaptureService?,
) {
    constructor(delegate: CaptureDelegate, token: String) : this(delegate, token, null)

    constructor(service: CaptureService) : this(null, null, service)

    /** Sends [request] and returns the response body (CaptureDecoder reads it as JSON). */
    open fun send(request: CaptureRequest): String? =
        if (delegate != null) delegate.send(request, token ?: "") else service!!.send(request)
}
