/*
 * Forwards a result payload to every registered hook under the RESULT event name, and answers null
 * when there is no payload.
 */
package io.unico.sdk.capture

class HookDispatcher(private val registry: HookRegistry) : PayloadHandler {

    private fun dispatch(payload: HookPayload?): Boolean? {
        if (payload == null) return null

        for (hook in registry.hooks) {
            hook.onEvent(HookEvent.RESULT.eventName, payload)
        }
        return true
    }

    override fun handle(arg: Any?): Any? {
        // The cast throws ClassCastException when arg is neither null nor a HookPayload.
        return dispatch(arg as HookPayload?)
    }
}
