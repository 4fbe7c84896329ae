package io.unico.sdk.capture

/** Gives the partitioning key ([dispatchDisplayHint]) that [setScrollIndicators] hands out and takes records under (its provider: [setScrollIndicators5]). */
interface PartitioningKeySource {
    fun dispatchDisplayHint(): PartitioningKey
}
