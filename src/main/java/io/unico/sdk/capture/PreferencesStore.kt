package io.unico.sdk.capture

import android.content.Context

/** The preferences store over the app's [Context], registered by [CaptureInjections]; callers use no members of it. */
class PreferencesStore(private val context: Context)
