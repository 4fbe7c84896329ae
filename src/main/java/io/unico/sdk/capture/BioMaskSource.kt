package io.unico.sdk.capture

/** Gives the current [BioMaskState]. */
interface BioMaskSource {
    fun current(): BioMaskState
}
