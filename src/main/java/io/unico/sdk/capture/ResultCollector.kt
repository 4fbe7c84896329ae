/*
 * Gathers device result items into two maps keyed by each item's type key. NESTED_FLAG items go
 * into primaryMap, which starts with that key set to false, and every other type goes into
 * otherMap. collect nests primaryMap under the NESTED_GROUP key of otherMap.
 */
package io.unico.sdk.capture

internal class ResultCollector: ResultAccumulator {
    private var primaryMap = mutableMapOf<String, Any?>(DeviceInfoResult.NESTED_FLAG.getKey() to false)
    private var otherMap  = mutableMapOf<String, Any?>()

    /**
     * A repeated type overwrites the earlier value, and the method returns true for every item.
     */
    override fun add(id: DeviceResultItem): Boolean {
        when(id.getType()) {
            DeviceInfoResult.NESTED_FLAG -> {
                primaryMap[id.getType().getKey()] = id.getValue()
            }
            else -> {
                otherMap[id.getType().getKey()] = id.getValue()
            }
        }
        return true
    }

    override fun collect(): Map<String, Any?> {
        otherMap[DeviceInfoResult.NESTED_GROUP.getKey()] = primaryMap
        // The live otherMap is returned, so items added after collect still show up in the map the
        // caller holds.
        return otherMap
    }

    override fun reset(): Boolean {
        // reset replaces both maps with new instances instead of clearing them, so a map returned
        // earlier by collect keeps its contents.
        otherMap  = mutableMapOf<String, Any?>()
        primaryMap = mutableMapOf<String, Any?>(DeviceInfoResult.NESTED_FLAG.getKey() to false)
        return true
    }
}
