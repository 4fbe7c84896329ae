package io.unico.sdk.capture

/** The [StateStack] over a [SaveState]. */
class SaveStateStack(val saveState: SaveState) : StateStack
