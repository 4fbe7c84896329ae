package io.unico.sdk.capture

import kotlin.coroutines.Continuation

/** The work of [HostSetupFollowUpTask], launched beside the setup's completion; the continuation is passed in. */
interface HostSetupFollowUp {
    fun run(controller: CaptureController, continuation: Continuation<in Unit>): Any?
}
