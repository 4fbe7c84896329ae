package io.unico.sdk.capture

sealed class CaptureException : Exception() {

    internal object InvalidState : CaptureException()

    internal object InvalidResponse : CaptureException()

    internal object InvalidRequest : CaptureException()
}
