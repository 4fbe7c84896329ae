package io.unico.sdk.capture

/** The [UserService] that [UserServiceFactory] builds. */
class UserServiceImpl : UserService
