package io.unico.sdk.capture

import android.content.Context

/** The Android context a capture session runs in; [current] is the session's in use. */
class SessionContext(private val context: Context?) {
    fun context(): Context? = context

    companion object {
        @JvmStatic
        var current: SessionContext = SessionContext(null)
    }
}
