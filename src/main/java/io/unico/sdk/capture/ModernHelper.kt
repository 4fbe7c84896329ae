package io.unico.sdk.capture

import android.content.Context

/** [VersionedHelper] for API level 23 (M) and above. */
class ModernHelper(val context: Context) : VersionedHelper
