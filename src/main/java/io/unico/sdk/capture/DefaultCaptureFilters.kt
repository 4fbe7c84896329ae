package io.unico.sdk.capture

/** The [CaptureFilters] over a [CaptureState]. */
class DefaultCaptureFilters(val state: CaptureState) : CaptureFilters
