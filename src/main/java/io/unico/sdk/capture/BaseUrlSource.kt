package io.unico.sdk.capture

/** Gives the base URL ([setX]) that [RecordServiceFacade] hands to [TokenAuthorizedRequestSource]'s request builder (its provider: [BaseUrlSourceSupplier]). */
interface BaseUrlSource {
    fun setX(): String
}
