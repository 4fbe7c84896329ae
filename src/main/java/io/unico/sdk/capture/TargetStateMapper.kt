/*
 * Copies a SourceState's primary and secondary values into a TargetState, keeping their order.
 */
package io.unico.sdk.capture

object TargetStateMapper {

    @JvmStatic
    fun convert(state: SourceState): TargetState =
        TargetState(state.primaryValue(), state.secondaryValue())
}
