package io.unico.sdk.capture

/**
 * An action of the capture flow: CaptureFlowFactory.createCaptureAction gives one per liveness type
 * and document side, CaptureActionImpl is the one built over a [CaptureRepository].
 * No caller uses a member of it.
 */
interface CaptureAction
