package io.unico.sdk.capture

/**
 * The [CaptureSession] DatabaseListProvider builds for a user from the registered check API,
 * [FeatureReportMapper], alert message and logger; CaptureSessionProvider builds one from the registered
 * [CaptureMessenger] and slot controller, as a [CaptureSessionContract.CaptureSessionState].
 */
open class DefaultCaptureSession private constructor(
    val checkApi: CheckApi?,
    val userId: String?,
    val featureReportMapper: FeatureReportMapper?,
    val alertMessage: AlertMessage?,
    val logger: Logger?,
    val messenger: CaptureMessenger?,
    val slotController: CaptureSessionContract.SlotController?,
) : CaptureSession(), CaptureSessionContract.CaptureSessionState {

    constructor(checkApi: CheckApi, userId: String, featureReportMapper: FeatureReportMapper, alertMessage: AlertMessage, logger: Logger) :
        this(checkApi, userId, featureReportMapper, alertMessage, logger, null, null)

    constructor(messenger: CaptureMessenger, slotController: CaptureSessionContract.SlotController) :
        this(null, null, null, null, null, messenger, slotController)
}
