package io.unico.sdk.capture

/** A boolean flag kept in the preferences. */
interface FlagPreferences {
    var savedFlag: Boolean
}
