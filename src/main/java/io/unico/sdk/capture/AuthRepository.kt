package io.unico.sdk.capture

import kotlin.coroutines.Continuation

/**
 * Authenticates with the decrypted host key ([HostSetupTask]). A suspend call in the form the task
 * makes it: the continuation is passed in, and it returns the [AuthResult] or the suspension marker.
 */
interface AuthRepository {
    fun authenticate(hostKey: String, continuation: Continuation<in AuthResult>): Any?
}
