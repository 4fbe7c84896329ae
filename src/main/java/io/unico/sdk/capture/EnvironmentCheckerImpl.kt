package io.unico.sdk.capture

/** The [EnvironmentChecker] over the host's package, the SDK's config and its camera. */
class EnvironmentCheckerImpl(
    private val packageChecker: PackageChecker,
    private val configDataSource: ConfigDataSource,
    private val cameraOpener: CameraOpenerService
) : EnvironmentChecker
