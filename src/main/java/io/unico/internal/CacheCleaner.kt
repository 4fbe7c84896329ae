/*
 * Keeps a process-wide set of integer codes and passes files through clear. Until a code is
 * registered, clear returns the file untouched; afterwards it deletes the file and returns the
 * File produced by CacheFileProvider.dispatch. Each registration logs the whole current set.
 */
package io.unico.internal

import android.content.Context
import java.io.File

object CacheCleaner {
    private val codes = mutableSetOf<Int>()

    @JvmStatic
    fun clear(context: Context, file: File): File {
        // An empty set means no code has been registered yet, so the caller gets back its own
        // file.
        return if (codes.isEmpty()) file
        else {
            // Once any code is registered, the file is deleted and replaced by one from the provider
            file.delete()
            val provider = CacheFileProvider
            CacheFileProvider.dispatch(
                arrayOf<Any?>(provider, context),
                872103657,
                -872103657,
                System.identityHashCode(provider)
            ) as File
        }
    }

    @JvmStatic
    fun register(code: Int) {
        codes.add(code)
        // toSet logs a copy, so later registrations do not change this payload. A repeated code
        // leaves the set unchanged but is still logged.
        EventLogger.log(
            AnalyticsEvent.Type.CODES,
            AnalyticsEvent.Payload(codes = codes.toSet()),
            null
        )
    }

    /**
     * Each wrapper registers its fixed code. The private ones ignore both Long arguments.
     */
    @JvmStatic
    fun callVoid101() { register(101) }
    @JvmStatic
    fun callVoid103() { register(103) }
    @Suppress("UNUSED_PARAMETER")
    private fun callVoid200(first: Long, second: Long) { register(200) }
    @Suppress("UNUSED_PARAMETER")
    private fun callVoid201(first: Long, second: Long) { register(201) }
    @Suppress("UNUSED_PARAMETER")
    private fun callVoid203(first: Long, second: Long) { register(203) }
    @Suppress("UNUSED_PARAMETER")
    private fun callVoid204(first: Long, second: Long) { register(204) }
}
