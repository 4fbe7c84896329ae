/*
 * Authenticates one target, events or API, then records a token-based copy of the connection and a
 * matching API client on the service, returning the token or null.
 */
package io.unico.liveness.sdk.network

import io.unico.internal.ConnectionType
import io.unico.internal.AuthToken
import io.unico.internal.ForensicsApi

internal suspend fun OzForensicsService.runAuth(
    connection: OzConnection?,
    type: ConnectionType
): AuthToken? {
    // Without a connection, the stored connection and API for this target are cleared
    var token: AuthToken? = null
    var renewed: OzConnection? = null
    var newApi: ForensicsApi? = null
    if (connection != null) {
        token = authenticate(connection, type)
        // The copy is built from the base URL, token and pins, so the username is carried over
        // separately.
        renewed = OzConnection.fromToken(
            connection.baseUrl,
            token,
            connection.sslPins
        ).copy(username = connection.username)

        newApi = apiFactory.createConnectionApi(
            connection,
            token,
            type
        )
    }

    // Null is saved when no connection was given.
    saveConnection(type, renewed)

    when (type) {
        ConnectionType.EVENTS -> {
            eventsConnection = connection
            eventsApi = newApi
        }

        ConnectionType.API -> {
            apiConnection = connection
            // The API target sets both activeApi and api to the same client, or both to null.
            activeApi = newApi.also { api = it }
        }
    }

    return token
}
