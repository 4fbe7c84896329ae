/*
 * Hands out a new DefaultAutofillHints on every create() or invoke() call, through one shared
 * instance usable wherever a () -> AutofillHints is expected.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class AutofillHintsFactory : Lambda<AutofillHints>(0), Function0<AutofillHints> {
    companion object {
        @JvmField
        val instance: AutofillHintsFactory = AutofillHintsFactory()
    }

    fun create(): AutofillHints {
        return DefaultAutofillHints()
    }

    override fun invoke() = create()
}
