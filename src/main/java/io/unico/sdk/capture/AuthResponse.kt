package io.unico.sdk.capture

/** The data of an [AuthResult.Success]: the token that [HostSetupTask] hands to the [TokenStore]. */
class AuthResponse(private val token: String) {
    fun token(): String = token
}
