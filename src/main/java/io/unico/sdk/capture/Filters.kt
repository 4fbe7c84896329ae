package io.unico.sdk.capture

/** Built on the registered [UserService] by [FiltersFactory]. */
class Filters(private val service: UserService)
