package io.unico.internal

import android.content.Context
import android.provider.Settings
import java.util.UUID

/** A stable id of this device: the Android id, or a random id kept in the app's preferences. */
internal object DeviceIdProvider {
    private const val PREFERENCES = "io.unico.internal.device"
    private const val KEY = "device_id"

    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) {
            return androidId
        }
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(KEY, it).apply()
        }
    }
}
