package io.unico.sdk.capture

/** The services [CaptureRegistry] registers: the app context's and the capture session's. */
interface CaptureServices {
    interface ContextService

    interface SessionService
}
