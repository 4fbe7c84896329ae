package io.unico.liveness.sdk.network

import io.unico.internal.Event
import io.unico.internal.EventsRequest
import io.unico.internal.ForensicsContext
import io.unico.internal.launchSuspendCoroutineCancelable
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.ApiNotInitializedException
import kotlinx.coroutines.CoroutineScope

class OzForensicsService(
    private val scope: CoroutineScope,
    internal val context: ForensicsContext,
    private val nativeLibWrapper: NativeLibWrapper,
) {
    internal lateinit var currentConnection: OzConnection

    /**
     * Sends the given events through the events API.
     * If there is neither an events connection nor a login, the listener gets an
     * [ApiNotInitializedException] and null is returned.
     * */
    internal fun uploadEvents(events: List<Event>, listener: StatusListener?): Cancelable? {
        if (!hasEventsConnection && !isLoggedIn) {
            listener?.onError(ApiNotInitializedException())
            return null
        }
        return scope.launchSuspendCoroutineCancelable({
            getEventsApi().sendEvents(EventsRequest(events))
        }, listener)
    }

}
