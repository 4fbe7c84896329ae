package io.unico.internal

import android.content.Context
import java.io.File

/**
 * Gives CacheCleaner a fresh empty file in the app's cache folder in place of one it deleted.
 * dispatch(args = (provider, context), first, second, third) as the callers use it.
 */
internal object CacheFileProvider {
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any =
        File.createTempFile("media", null, (args[1] as Context).cacheDir)
}
