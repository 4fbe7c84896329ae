package io.unico.sdk.capture

/** Holds the stored capture results. */
interface ResultStore {
    fun results(): List<CaptureResult>
}
