package io.unico.sdk.capture

/** A condition of the capture. */
interface CaptureCondition {
    fun isSatisfied(): Boolean
}
