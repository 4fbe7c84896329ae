package io.unico.sdk.capture

/** A [CaptureListener] that [CaptureRouter] starts the alternate capture for. */
interface AlternateCaptureListener : CaptureListener
