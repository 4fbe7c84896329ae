package io.unico.sdk.capture

/** The [offsetDescendantRectToMyCoords] that [SaveStateSupplier] builds over the registered [saveState]. */
class getMax(val state: saveState) : offsetDescendantRectToMyCoords
