package io.unico.sdk.capture

/** Built on the registered [UserService] by [DrawChildFactory]. */
class DrawChild(private val service: UserService)
