/*
 * Keeps processors in a map keyed by class simple name, so a later processor of the same class
 * replaces the earlier one; values returns a snapshot list of the map's current values.
 */
package io.unico.sdk.capture

class QualityRegistry(
    private val entries: MutableMap<String, Processor>
) : Registry {
    override fun register(quality: Processor): Processor {
        entries[quality::class.simpleName ?: quality.hashCode().toString()] = quality
        return quality
    }

    override fun values(): List<Processor> = entries.values.toList()
}
