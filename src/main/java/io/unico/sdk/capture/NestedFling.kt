package io.unico.sdk.capture

/** Built on the registered [UserService] by [NestedFlingFactory]. */
class NestedFling(private val service: UserService)
