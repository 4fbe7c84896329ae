/*
 * Adapts a ResultLoader into a DorothyActivityLoader, mapping each loaded result through
 * LoadedResultMapper.
 */
package io.unico.sdk.capture

class MappingDorothyActivityLoader(private val delegate: ResultLoader) : DorothyActivityLoader {

    override suspend fun load(): DorothyActivity {
        // The cast throws ClassCastException if the delegate returns anything other than a
        // LoadedResult.
        return LoadedResultMapper.toDorothyActivity(
            this.delegate.load() as LoadedResult
        )
    }
}
