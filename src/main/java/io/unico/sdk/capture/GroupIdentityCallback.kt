package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal class GroupIdentityCallback(
    private val group: CaptureHost
) :
    Lambda<Unit>(0), Function0<Unit> {
    fun dispatchToGroup() {
        val target = group
        CaptureHost.dispatch(arrayOf<Any?>(target), -2028573328, 2028573328, System.identityHashCode(target))
    }

    override fun invoke() = dispatchToGroup()
}
