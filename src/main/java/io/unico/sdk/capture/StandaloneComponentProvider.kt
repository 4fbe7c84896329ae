/*
 * A no-argument function object: each call builds and returns a new StandaloneComponent.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal object StandaloneComponentProvider : Lambda<StandaloneComponent>(0), Function0<StandaloneComponent> {
    override fun invoke(): StandaloneComponent {
        return create()
    }

    fun create(): StandaloneComponent {
        return StandaloneComponent()
    }
}
