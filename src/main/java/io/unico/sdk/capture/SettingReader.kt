/*
 * Reads a named integer from the system settings and returns null when that setting does not
 * exist.
 */
package io.unico.sdk.capture

import android.content.Context
import android.provider.Settings

internal class SettingReader(
    private val context: Context,
) : IntSettingProvider {

    override fun getInt(name: String): Int? {
        return try {
            Settings.System.getInt(context.contentResolver, name)
        } catch (_: Settings.SettingNotFoundException) {
            null
        }
    }
}
