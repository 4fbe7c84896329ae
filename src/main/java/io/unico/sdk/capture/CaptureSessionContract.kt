package io.unico.sdk.capture

/** The capture session's parts: the state [CaptureSessionProvider] hands out and the slot controller it is built with. */
interface CaptureSessionContract {
    interface CaptureSessionState : CaptureServices.SessionService

    interface SlotController
}
