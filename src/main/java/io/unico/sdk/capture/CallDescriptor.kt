package io.unico.sdk.capture

/** Describes a [Call]: its path. */
interface CallDescriptor {
    fun path(): String
}
