package io.unico.sdk.capture

/** Reads an integer system setting by name; null when the setting is not there. */
interface IntSettingProvider {
    fun getInt(name: String): Int?
}
