package io.unico.sdk.capture

/** The [DrawableState] built from a registered [CaptureDependency] ([DependencyDrawableStateProvider]). */
class DefaultDrawableState(val dependency: CaptureDependency) : DrawableState
