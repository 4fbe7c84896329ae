/*
 * Works as a no-argument factory that returns CaptureModule.provideLocusContext() on each call.
 */
package io.unico.sdk.capture

internal object CaptureHandlerOne : () -> LocusContext {
    override fun invoke(): LocusContext {
        return CaptureModule.provideLocusContext()
    }
}
