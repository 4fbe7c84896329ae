package io.unico.sdk.capture

import kotlin.coroutines.Continuation

/**
 * The last step of a host setup ([HostSetupTask], through [CaptureController.completeSetup]): a suspend
 * call in the form the task makes it, returning Unit or the suspension marker.
 */
interface SetupCompletion {
    fun complete(host: String, hostKey: String, continuation: Continuation<in Unit>): Any?
}
