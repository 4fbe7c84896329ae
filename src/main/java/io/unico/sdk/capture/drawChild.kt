package io.unico.sdk.capture

/** A service of [RecordServiceFacade] (its provider: [PartitioningKeySourceSupplier]). */
interface drawChild {
    fun dispatchDisplayHint(): getRotationY
}
