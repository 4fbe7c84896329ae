/*
 * Executes the wrapped action only while the toggle reports FeatureKey.TRIGGER as enabled, and
 * otherwise does nothing.
 */
package io.unico.sdk.capture

internal class FeatureGatedAction(
    private val toggle: FeatureToggle,
    private val action: ToggledAction,
) {
    fun runIfEnabled() {
        val key = FeatureKey.TRIGGER
        if (toggle.isEnabled(key)) {
            action.execute()
        }
    }
}
