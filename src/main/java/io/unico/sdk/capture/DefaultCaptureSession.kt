package io.unico.sdk.capture

/**
 * The [CaptureSession] DatabaseListProvider builds for a user from the registered check API,
 * [Button], alert message and logger.
 */
open class DefaultCaptureSession(
    val checkApi: CheckApi,
    val userId: String,
    val button: Button,
    val alertMessage: AlertMessage,
    val logger: Logger,
) : CaptureSession()
