package io.unico.sdk.capture

/**
 * A capture's answer as CaptureResultResolver reads it: the kind of its content (by name) and the
 * result it gives as each of the three kinds that [CaptureResultMapper] maps.
 */
interface CaptureEnvelope {
    fun content(): Enum<*>
    fun primaryResult(): CaptureResult?
    fun secondaryResult(): CaptureResult?
    fun tertiaryResult(): CaptureResult?
}
