package io.unico.sdk.capture

/** Reads the capture's metadata. */
interface MetadataUseCase {
    operator fun invoke(): Any?
}
