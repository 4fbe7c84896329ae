package io.unico.sdk.capture

/**
 * Passes a non-null [CaptureState] on to the [StateHolder]; yields true, or null when no state was given.
 */
class StateUpdateHandler(private val stateHolder: StateHolder) : ResultHandler {

    override fun handle(value: Any?): Any? {
        return updateState(value as CaptureState?)
    }

    private fun updateState(state: CaptureState?): Boolean? {
        return state?.let {
            stateHolder.update(it)
            true
        }
    }
}
