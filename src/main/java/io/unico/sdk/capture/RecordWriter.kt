package io.unico.sdk.capture

/** A service of [setScrollIndicators] that takes a record under a key (its provider: [setScrollIndicators3]). */
interface RecordWriter {
    fun setX(record: String, partitioningKey: PartitioningKey): Boolean
}
