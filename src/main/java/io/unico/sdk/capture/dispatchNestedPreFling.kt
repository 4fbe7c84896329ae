package io.unico.sdk.capture

/** A service [RecordServiceFacade] reads a text from (its provider: [BaseUrlSourceSupplier]). */
interface dispatchNestedPreFling {
    fun setX(): String
}
