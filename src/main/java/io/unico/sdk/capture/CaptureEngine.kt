package io.unico.sdk.capture

/**
 * The capture engine the registry hands out: [CaptureFacade] is built over it
 * (onboarding's CaptureFacadeProvider), and [DefaultCaptureController] hands it the controller's calls.
 */
interface CaptureEngine : CaptureController
