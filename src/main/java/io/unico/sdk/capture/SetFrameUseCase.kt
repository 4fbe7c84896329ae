/*
 * Stores a captured frame by forwarding each invocation to the FrameStore.
 */
package io.unico.sdk.capture

internal class SetFrameUseCase(
    private val favicon: FrameStore,
) : FrameUseCase {
    override operator fun invoke(
        value: CapturedFrame,
    ) = favicon.store(value)
}
