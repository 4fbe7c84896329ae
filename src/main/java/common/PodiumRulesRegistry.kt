package common

import io.unico.internal.PodiumRules

/** Holds the podium rules last received with the AB flags. */
internal object PodiumRulesRegistry {
    @Volatile
    var current: PodiumRules? = null
        private set

    @JvmStatic
    fun update(rules: PodiumRules) {
        current = rules
    }
}
