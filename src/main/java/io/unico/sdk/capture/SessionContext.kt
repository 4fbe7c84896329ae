package io.unico.sdk.capture

import android.content.Context

/** The running SDK's session: its context is the [Context] registered in [SecurityServicesProvider]. */
class SessionContext private constructor() {

    fun context(): Context? = SecurityServicesProvider.resolve(Context::class)

    companion object {
        @JvmStatic
        val current: SessionContext = SessionContext()
    }
}
