package io.unico.sdk.capture

/** The [StateRepository] over the registered [SaveState]. */
class DefaultStateRepository(private val state: SaveState) : StateRepository
