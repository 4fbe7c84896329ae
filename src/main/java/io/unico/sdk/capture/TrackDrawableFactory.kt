/*
 * A singleton factory function that returns a newly constructed TrackDrawable on each invocation,
 * so callers never share an instance.
 */
package io.unico.sdk.capture

internal object TrackDrawableFactory : () -> TrackDrawable {
    override fun invoke(): TrackDrawable {
        return TrackDrawable()
    }
}
