package io.unico.sdk.capture

/** Built on the registered [UserService] by [ActionModeFactory]. */
class ActionMode(private val service: UserService)
