package io.unico.sdk.capture

/** The [StateUrlProvider] over a [SaveState]. */
class SavedStateUrlProvider(val saveState: SaveState) : StateUrlProvider
