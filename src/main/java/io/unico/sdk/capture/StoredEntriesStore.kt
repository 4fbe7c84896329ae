package io.unico.sdk.capture

/** A store [StoredEntriesFlushTask] reads a list of entries from ([setX]) and then clears ([getDrawableState]). */
interface StoredEntriesStore {
    fun setX(key: String): List<Any?>?
    fun getDrawableState(key: String)
}
