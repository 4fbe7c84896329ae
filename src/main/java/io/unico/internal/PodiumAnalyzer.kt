package io.unico.internal

import android.content.Context
import common.PodiumRulesRegistry

/** Checks frames against the podium rules received with the AB flags. */
internal class PodiumAnalyzer(private val context: Context) {
    /** The rules in force, or null while none were received. */
    val rules: PodiumRules? get() = PodiumRulesRegistry.current
}
