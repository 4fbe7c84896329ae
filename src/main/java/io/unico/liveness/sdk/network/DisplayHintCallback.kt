/*
 * Adapts a one-argument callback into a two-argument listener that also receives a shared hint.
 */
package io.unico.liveness.sdk.network

import kotlin.jvm.internal.Ref

internal class DisplayHintCallback(
    private val listener: ((Int, Int) -> Unit)?,
    private val hint: Ref.IntRef
) : (Int) -> Unit {

    override fun invoke(value: Int): Unit = forwardValue(value, )

    fun forwardValue(value: Int) {
        // The hint is read at each call, so later changes to it are seen.
        listener?.invoke(hint.element, value)
    }

}
