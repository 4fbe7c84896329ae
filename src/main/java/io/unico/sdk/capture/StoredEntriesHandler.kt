package io.unico.sdk.capture

/** Takes the entries [StoredEntriesFlushTask] gathered; null when it gives no answer. */
interface StoredEntriesHandler {
    fun iAcessoBioSelfie(items: MutableList<StoredEntry>): Boolean?
}
