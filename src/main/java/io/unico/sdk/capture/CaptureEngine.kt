package io.unico.sdk.capture

/**
 * The capture engine the registry hands out: [CaptureFacade] is built over it
 * (onboarding's CaptureFacadeProvider); callers use no members of it.
 */
interface CaptureEngine
