package io.unico.sdk.capture

/** The [StateController] over a [SaveState]. */
class DefaultStateController(val saveState: SaveState) : StateController
