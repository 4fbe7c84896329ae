package io.unico.sdk.capture

/** Resolves the names [PackageComponentChecker] looks for; null when a name has no resolution. */
fun interface NameResolver {
    fun resolve(request: NameRequest): String?
}
