/*
 * Forwards each capture update it receives to the handler given at construction.
 */
package io.unico.sdk.capture

class IsolatedBinder(private val target: CaptureUpdateHandler) {

    fun updateLeft(left: CaptureUpdate) {
        target.onUpdate(left)
    }

}
