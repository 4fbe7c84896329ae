/*
 * Exposes the source's drawableState, read anew on each access, possibly null.
 */
package io.unico.sdk.capture

class SourceStateProvider(
    private val source: DrawableStateSource
) : StateProvider {

    val state: DrawableState?
        get() = source.drawableState
}
