/*
 * Implements KeyValueStore by passing put and get directly to save and load on
 * KeyValuePreferences, keeping no state of its own.
 */
package io.unico.sdk.capture

class PreferencesKeyValueStore(private val preferences: KeyValuePreferences) : KeyValueStore
{
    override fun put(key: String, value: String) {
        preferences.save(key, value)
    }

    override fun get(key: String): String {
        return preferences.load(key)
    }
}
