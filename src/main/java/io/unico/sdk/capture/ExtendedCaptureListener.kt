package io.unico.sdk.capture

/** A [CaptureListener] that [CaptureRouter] starts the extended capture for. */
interface ExtendedCaptureListener : CaptureListener
