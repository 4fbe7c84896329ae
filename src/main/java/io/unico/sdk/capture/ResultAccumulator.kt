package io.unico.sdk.capture

/** Gathers [ResultItem]s into a map of results; [reset] starts over. */
interface ResultAccumulator {
    fun add(id: DeviceResultItem): Boolean
    fun collect(): Map<String, Any?>
    fun reset(): Boolean
}
