/*
 * Exposes a SettingsGate as a BooleanCheck, so check() reports the gate's isEnabled() result,
 * asked afresh on each call.
 */
package io.unico.sdk.capture

class SettingsGateCheck(
    private val settings: SettingsGate
) : BooleanCheck {

    override fun check(): Boolean {
        return settings.isEnabled()
    }

}
