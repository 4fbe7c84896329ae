package io.unico.sdk.capture

/** A service of [RecordServiceFacade] that takes a record under a key (its provider: [RecordWriterSupplier]). */
interface RecordWriter {
    fun setX(record: String, partitioningKey: PartitioningKey): Boolean
}
