/*
 * Reports enabled state by delegating straight to the given StateSource.
 */
package io.unico.sdk.capture

class DrawableStateChecker(private val stateSource: StateSource) {

    fun isEnabled(): Boolean =
        stateSource.isEnabled()
}
