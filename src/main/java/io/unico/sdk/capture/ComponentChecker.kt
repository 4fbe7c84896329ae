package io.unico.sdk.capture

/** Checks a package for components; implemented by [PackageComponentChecker]. */
interface ComponentChecker {
    fun check(request: ComponentCheckRequest): ComponentCheckResult
}
