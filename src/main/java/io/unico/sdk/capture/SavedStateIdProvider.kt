package io.unico.sdk.capture

/** The [StateIdProvider] over a [SaveState]. */
class SavedStateIdProvider(val saveState: SaveState) : StateIdProvider
