package io.unico.sdk.capture

/** A call whose response [ClientJsonReader] reads: it describes itself by its path. */
interface Call {
    fun descriptor(): CallDescriptor
}
