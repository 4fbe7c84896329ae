package io.unico.sdk.capture

import android.content.Context

/** [VersionedHelper] for API levels below 23 (M). */
class LegacyHelper(val context: Context) : VersionedHelper
