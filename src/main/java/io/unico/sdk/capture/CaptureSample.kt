package io.unico.sdk.capture

/** One sample of [CaptureSamples]: its score. */
class CaptureSample(private val score: Double?) {
    fun score(): Double? = score
}
