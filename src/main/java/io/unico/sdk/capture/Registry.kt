package io.unico.sdk.capture

/** Holds [Processor]s; implemented by [QualityRegistry]. */
interface Registry {
    fun register(quality: Processor): Processor

    fun values(): List<Processor>
}
