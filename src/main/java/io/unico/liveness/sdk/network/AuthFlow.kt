package io.unico.liveness.sdk.network

import io.unico.internal.ApiTarget
import io.unico.internal.AuthToken
import io.unico.internal.ForensicsApi

internal suspend fun OzForensicsService.runAuth(
    connection: OzConnection?,
    type: ApiTarget
): AuthToken? {
    // Without a connection, the stored connection and API for this target are cleared
    var token: AuthToken? = null
    var renewed: OzConnection? = null
    var newApi: ForensicsApi? = null
    if (connection != null) {
        token = authInternal(connection, type)
        renewed = OzConnection.fromToken(
            connection.baseUrl,
            token,
            connection.sslPins
        ).copy(username = connection.username)

        newApi = apiFactory.createApi(
            connection,
            token,
            type
        )
    }

    storeConnection(type, renewed)

    when (type) {
        ApiTarget.EVENTS -> {
            eventsConnection = connection
            eventsApi = newApi
        }

        ApiTarget.CORE -> {
            apiConnection = connection
            setCoreApi(newApi)
        }
    }

    return token
}
