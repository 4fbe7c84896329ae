package io.unico.sdk.capture

import android.content.pm.PackageManager

/** The host app's package information: its package manager and name, with a logger for failures. */
class PackageInfoSource(
    private val eventLogger: EventLogger,
    private val packageManager: PackageManager,
    private val packageName: String
)
