package io.unico.sdk.capture

/** The [CaptureColorFilter] over the registered [ColorFilterComponent]. */
class ComponentColorFilter(val dependency: ColorFilterComponent) : CaptureColorFilter
