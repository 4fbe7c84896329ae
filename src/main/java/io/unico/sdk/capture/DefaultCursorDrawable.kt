package io.unico.sdk.capture

/** The [CursorDrawable] over the registered [CaptureDependencies]. */
class DefaultCursorDrawable(private val dependencies: CaptureDependencies) : CursorDrawable
