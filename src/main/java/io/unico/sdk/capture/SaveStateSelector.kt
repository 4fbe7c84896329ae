package io.unico.sdk.capture

/** The [StateSelector] over a [SaveState]. */
class SaveStateSelector(val saveState: SaveState) : StateSelector
