/*
 * Zero-argument factory that builds a new ScrollIndicators on each invoke; the shared instance
 * serves wherever that factory type is expected.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal class ScrollIndicatorsProvider : Lambda<ScrollIndicators>(0), () -> ScrollIndicators {
    override fun invoke(): ScrollIndicators {
        return provide()
    }

    fun provide(): ScrollIndicators {
        return ScrollIndicators()
    }

    companion object {
        @JvmField
        val instance: ScrollIndicatorsProvider = ScrollIndicatorsProvider()
    }
}
