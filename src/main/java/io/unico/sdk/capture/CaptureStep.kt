package io.unico.sdk.capture

/** One step of a capture flow, as the interactor records it (addStep). */
open class CaptureStep
