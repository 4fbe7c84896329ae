package io.unico.sdk.capture

/** The [CaptureService] CaptureHandlerThirteen builds from the registered [ServiceDependency]. */
open class DefaultCaptureService(val dependency: ServiceDependency) : CaptureService()
