/*
 * Supplies a new DefaultComponent on each call: invoke delegates to createComponent, and INSTANCE
 * is one shared factory.
 */
package io.unico.sdk.capture

import kotlin.jvm.internal.Lambda

internal class DefaultComponentFactory : Lambda<DefaultComponent>(0), Function0<DefaultComponent> {

    fun createComponent(): DefaultComponent = DefaultComponent()

    override fun invoke(): DefaultComponent = createComponent()

    companion object {
        @JvmField
        val INSTANCE = DefaultComponentFactory()
    }
}
