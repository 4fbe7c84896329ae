package io.unico.internal

/** An access token from a login or a service, with its refresh token and lifetime in seconds, if any. */
data class AuthToken(
    val accessToken: String,
    val refreshToken: String? = null,
    val expiresIn: Long? = null
)
