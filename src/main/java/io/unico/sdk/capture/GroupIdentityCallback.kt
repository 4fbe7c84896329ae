/*
 * Wraps a LivenessCaptureController as a zero-argument function whose invocation starts that
 * controller.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal class GroupIdentityCallback(
    private val group: LivenessCaptureController
) :
    Lambda<Unit>(0), Function0<Unit> {
    fun dispatchToGroup() {
        val target = group
        target.start()
    }

    override fun invoke() = dispatchToGroup()
}
