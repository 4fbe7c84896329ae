package io.unico.liveness.sdk.network

import io.unico.internal.Clock
import io.unico.internal.EventsApi
import io.unico.internal.ForensicsRequest
import io.unico.internal.ForensicsResponse
import io.unico.internal.SessionId
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

internal class OzForensicsService(
    config: OzConfig,
    private val scope: CoroutineScope,
    private val sessionId: SessionId = SessionId.DEFAULT,
    clock: Clock = Clock,
    private val state: NativeLibWrapper = NativeLibWrapper,
    private val signer: (String) -> String = NativeLibWrapper::sign
) {

    private var eventsApi: EventsApi? = null

    private suspend fun getEventsApi(): EventsApi? {
        // Wait up to two seconds for the events connection, otherwise fall back
        return withTimeoutOrNull(2000L) {
            while (!hasEventsConnection) {
                delay(200L)
            }
            eventsApi
        } ?: createEventsApi()
    }

    private suspend fun execute(connection: OzConnection, request: ForensicsRequest): ForensicsResponse {
        return connection.send(request)
    }

}
