package io.unico.sdk.capture

/** Gives the capture's metadata. */
interface MetadataSource {
    fun getMetadata(): Any?
}
