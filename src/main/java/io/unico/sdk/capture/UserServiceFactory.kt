/*
 * Creates a new UserServiceImpl as the UserService on each invoke.
 */
package io.unico.sdk.capture

internal object UserServiceFactory : Function0<UserService> {
    override fun invoke(): UserService {
        return UserServiceImpl()
    }
}
