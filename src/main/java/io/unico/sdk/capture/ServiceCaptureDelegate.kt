package io.unico.sdk.capture

/**
 * The [CaptureDelegate] that [DelegateSupplier] hands out: sends a request through a
 * [CaptureService], whose own client carries the access token it was built with.
 */
class ServiceCaptureDelegate(private val service: CaptureService) : CaptureDelegate {
    override fun send(request: CaptureRequest, token: String): String? = service.send(request)
}
