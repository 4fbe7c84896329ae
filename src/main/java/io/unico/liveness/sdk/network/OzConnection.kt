package io.unico.liveness.sdk.network

import io.unico.internal.AuthToken

/**
 * How the SDK reaches a server: its base URL, the pins of its certificates, and either a user's
 * credentials or an access token. Stored connections are this object as JSON.
 */
data class OzConnection(
    val baseUrl: String,
    val type: Type,
    val username: String? = null,
    val password: String? = null,
    val accessToken: String? = null,
    val sslPins: List<SslPin> = emptyList()
) {

    /** Whether the connection logs in with credentials or brings its token. */
    enum class Type {
        TOKEN,
        CREDENTIALS
    }

    companion object {

        /** A connection that logs in with [username] and [password]. */
        @JvmStatic
        fun fromCredentials(baseUrl: String, username: String, password: String): OzConnection =
            OzConnection(baseUrl, Type.CREDENTIALS, username = username, password = password)

        /** A connection that uses the access token [token] of a service. */
        @JvmStatic
        fun fromServiceToken(baseUrl: String, token: String): OzConnection =
            OzConnection(baseUrl, Type.TOKEN, accessToken = token)

        /** A token connection to [baseUrl] with the access token of [token] and the given pins. */
        @JvmStatic
        internal fun fromToken(baseUrl: String, token: AuthToken, sslPins: List<SslPin>): OzConnection =
            OzConnection(baseUrl, Type.TOKEN, accessToken = token.accessToken, sslPins = sslPins)
    }
}
