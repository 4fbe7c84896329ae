package io.unico.sdk.capture

/** Evaluates capture inputs for a [CaptureCheck]; gives its current result (null before any). */
interface CaptureCheckBackend {
    fun currentResult(): Boolean?
    fun evaluate(input: CaptureCheckInput): Boolean
}
