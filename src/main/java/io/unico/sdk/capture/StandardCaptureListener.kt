package io.unico.sdk.capture

/** A [CaptureListener] that [CaptureRouter] starts the standard capture for. */
interface StandardCaptureListener : CaptureListener
