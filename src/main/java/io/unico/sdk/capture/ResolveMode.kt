package io.unico.sdk.capture

/** How a [NameResolver] resolves a name. */
enum class ResolveMode { DEFAULT }
