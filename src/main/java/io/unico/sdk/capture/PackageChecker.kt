package io.unico.sdk.capture

/** Checks the host app's package through its [PackageInfoSource]. */
class PackageChecker(private val source: PackageInfoSource)
