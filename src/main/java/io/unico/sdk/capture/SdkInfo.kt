package io.unico.sdk.capture

import android.os.Build

/** The running platform's API level, read by [VersionedHelperFactory]. */
open class SdkInfo {
    open fun apiLevel(): Int = Build.VERSION.SDK_INT
}
