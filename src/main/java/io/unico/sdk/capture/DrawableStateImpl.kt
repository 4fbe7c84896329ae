package io.unico.sdk.capture

/** The [DrawableState] [DrawableStateFactory] builds over the registered [DrawableStateSource]. */
class DrawableStateImpl(val source: DrawableStateSource) : DrawableState
