/*
 * Supplies the source's current BioMaskState, read afresh on every provide call, as this
 * ValueProvider's value.
 */
package io.unico.sdk.capture

class BioMaskView(
    private val source: BioMaskSource,
) : ValueProvider {

    private fun currentState(): BioMaskState {
        return source.current()
    }

    override suspend fun provide(): Any {
        val state = currentState()
        return state
    }
}
