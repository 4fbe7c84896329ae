/*
 * Pulls pending results from ResultSync, turns each encoded entry into a JasmineResult with its
 * wid shifted by a time offset, stores the batch through GlobalsProvider and then acknowledges it.
 * After a 2-second start delay it runs a round every 30 seconds, fetching pages while the response
 * reports more and the previous page was stored.
 */
package io.unico.internal

import android.util.Base64
import io.unico.liveness.sdk.core.NativeLibWrapper

internal object ResultPollerTask : () -> Unit {

    override fun invoke() {
        Thread.sleep(2_000)
        while (true) {
            var mFrame: Long? = null
            do {
                // A failed or empty fetch ends this round until the next poll.
                val have = runCatching {
                    ResultSync.have()
                }.getOrNull()
                    ?: break

                if (have.results.isEmpty()) break

                // The offset is fetched once per round and reused for every page in it. For
                // example, wid 40 with offset 1000 becomes 1040.
                val offset = mFrame ?: TimeOffset.current()
                mFrame = offset

                var success = false

                have.results
                    .mapNotNull {
                        try {
                            val json = Base64.decode(
                                NativeLibWrapper.left(value = Base64.decode(it, Base64.DEFAULT)),
                                Base64.DEFAULT
                            )

                            val result = IO.gson.fromJson(String(json, Charsets.UTF_8), JasmineResult::class.java)
                            result.copy(wid = result.wid + offset)
                        } catch (_: Exception) {
                            null
                        }
                    }
                    .let {
                        // Entries that fail to decode are dropped, and a page where every entry
                        // failed still counts as success, so it is acknowledged.
                        if (it.isEmpty() || GlobalsProvider.storeBatch(it)) success = true
                    }

                if (success) {
                    // Acknowledging up to lastWid happens only after storing, and a failure here
                    // is ignored.
                    runCatching { ResultSync.left(have.lastWid) }
                }
            } while (have.more && success)

            // An interrupt during either sleep is not caught, so it ends the task with an
            // exception.
            Thread.sleep(30_000)
        }
    }
}
