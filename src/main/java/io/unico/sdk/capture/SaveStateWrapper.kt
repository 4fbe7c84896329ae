package io.unico.sdk.capture

/** The [StateWrapper] over a [SaveState]. */
class SaveStateWrapper(val saveState: SaveState) : StateWrapper
