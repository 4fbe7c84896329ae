package io.unico.sdk.capture

/** A name to resolve, and how ([NameResolver]). */
data class NameRequest(val name: String, val mode: ResolveMode)
