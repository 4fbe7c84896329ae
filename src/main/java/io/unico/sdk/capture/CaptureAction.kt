package io.unico.sdk.capture

/**
 * An action of the capture flow: CaptureFlowFactory.createCaptureAction gives one per liveness type
 * and document side, CaptureActionImpl is the one built over a [CaptureRepository].
 * [CaptureFlowFactory] builds it from a lambda: [run] performs the action.
 */
fun interface CaptureAction {
    fun run()
}
