/*
 * Supplies the TargetStateMapper object itself whenever this function object is invoked.
 */
package io.unico.sdk.capture

internal object CaptureHandlerEleven : () -> TargetStateMapper {
    override fun invoke(): TargetStateMapper {
        return TargetStateMapper
    }
}
