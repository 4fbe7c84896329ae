package io.unico.sdk.capture

/** Checks a capture input; keeps its last result (null before the first check). */
interface CaptureCheck {
    fun lastResult(): Boolean?
    fun check(callback: CaptureCheckInput): Boolean
}
