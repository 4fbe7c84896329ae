package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/**
 * A capture session's configuration: who runs it and where (SessionConfigMapper maps it to a
 * [SessionInfo]). Its other values are reached through hidden dispatch, which throws in this copy.
 */
interface SessionConfig {
    fun identifier(): String?
    fun displayName(): String?
    fun version(): String?
    fun platform(): String?
    fun packageName(): String?
    fun environment(): String?
    fun locale(): String?

    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, identity: Int): Any? = throw HiddenNames.hidden()
    }
}
