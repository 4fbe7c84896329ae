package io.unico.sdk.capture

/** Gives the partitioning key ([dispatchDisplayHint]) that [RecordServiceFacade] hands out and takes records under (its provider: [PartitioningKeySourceSupplier]). */
interface PartitioningKeySource {
    fun dispatchDisplayHint(): PartitioningKey
}
