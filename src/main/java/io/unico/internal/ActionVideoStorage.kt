package io.unico.internal

import android.content.Context
import java.io.File

/** Keeps the videos recorded for liveness actions in the app's cache folder. */
internal object ActionVideoStorage {
    @Volatile
    private var context: Context? = null

    fun attach(context: Context) {
        this.context = context
    }

    // Code (first + second) 1 attaches args[1] (a Context); other codes are hidden in this copy.
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = when (first + second) {
        1 -> attach((args[1] as Context).applicationContext)
        else -> throw IllegalArgumentException("unknown ActionVideoStorage dispatch code")
    }

    /** Deletes the recorded action videos (.mp4 files of the cache folder). */
    @JvmStatic
    fun clearVideos(context: Context) {
        context.cacheDir.listFiles { f: File -> f.isFile && f.name.endsWith(".mp4") }?.forEach { it.delete() }
    }
}
