package io.unico.sdk.capture

/**
 * The [SelfieResult] SelfieResultProvider builds over the registered [CaptureDependency]. The dependency
 * gives no picture, so it holds none (its base64 is null); it keeps the dependency it was built over.
 */
class DefaultSelfieResult(val dependency: CaptureDependency) : SelfieResult(null)
