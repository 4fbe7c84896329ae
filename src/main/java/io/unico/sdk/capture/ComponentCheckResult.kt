package io.unico.sdk.capture

/** What [PackageComponentChecker] found: where it looked, whether it found one, and which. */
data class ComponentCheckResult(
    val component: PackageComponent,
    val status: ComponentStatus,
    val componentId: String?,
)

/** The id a found component is reported by: its name. */
fun String.toComponentId(): String = this
