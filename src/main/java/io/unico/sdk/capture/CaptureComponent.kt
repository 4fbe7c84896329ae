package io.unico.sdk.capture

/**
 * The capture component the registry hands out (CaptureModule registers a plain one; DefaultCaptureComponent
 * and CaptureComponentImpl build theirs from dependencies); CaptureDependencies asks it for the service.
 */
open class CaptureComponent {
    /** The registered [CaptureService], or one without a client when none is registered. */
    open fun provideService(): CaptureService =
        ServiceLocator.resolve(CaptureService::class) ?: CaptureService()
}
