package io.unico.sdk.capture

/**
 * The transport a [CaptureClient] sends its requests through (registered by CaptureModule, resolved by
 * PostOnAnimationFactory); [token] is the access token the client was built with.
 */
interface CaptureDelegate {
    fun send(request: CaptureRequest, token: String): String?
}
