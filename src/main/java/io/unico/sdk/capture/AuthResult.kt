package io.unico.sdk.capture

/** What [AuthRepository.authenticate] gives ([HostSetupTask]): the response's data, or the error it failed with. */
sealed class AuthResult {
    class Success(private val data: Any?) : AuthResult() {
        fun data(): Any? = data
    }

    class Failure(private val error: AuthError) : AuthResult() {
        fun error(): AuthError = error
    }
}
