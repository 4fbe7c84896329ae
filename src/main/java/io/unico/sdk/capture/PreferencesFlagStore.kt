/*
 * Backs the FlagStore flag with the savedFlag property of FlagPreferences, reading and writing
 * straight through.
 */
package io.unico.sdk.capture

class PreferencesFlagStore(private val preferences: FlagPreferences) : FlagStore {
    override var flag: Boolean
        get() = preferences.savedFlag
        set(value) {
            preferences.savedFlag = value
        }

}
