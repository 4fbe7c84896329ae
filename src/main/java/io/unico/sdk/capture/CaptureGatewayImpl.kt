package io.unico.sdk.capture

/** The [CaptureGateway] over the registered [CaptureApi]. */
class CaptureGatewayImpl(val api: CaptureApi) : CaptureGateway
