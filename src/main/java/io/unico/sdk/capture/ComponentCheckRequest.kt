package io.unico.sdk.capture

/** What to look for in a package: the component names and where. */
interface ComponentCheckRequest {
    fun componentNames(): List<String>

    fun componentType(): PackageComponent
}
