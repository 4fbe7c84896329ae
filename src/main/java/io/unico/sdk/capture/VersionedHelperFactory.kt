package io.unico.sdk.capture

import android.content.Context
import android.os.Build

class VersionedHelperFactory(private val sdk: SdkInfo) {

    // Picks the implementation supported by the running API level.
    fun create(context: Context): VersionedHelper =
        if (sdk.apiLevel() >= Build.VERSION_CODES.M) {
            ModernHelper(context)
        } else {
            LegacyHelper(context)
        }
}
