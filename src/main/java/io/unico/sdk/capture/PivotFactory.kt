/*
 * Creates a new DefaultPivotSource on every invoke, with one shared factory kept in the companion.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0

internal class PivotFactory : Function0<PivotSource> {

    override operator fun invoke(): PivotSource = DefaultPivotSource()

    companion object {
        val instance = PivotFactory()
    }
}
