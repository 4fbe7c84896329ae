package io.unico.sdk.capture

/** The stored captures: all of them, adding one, removing one by id. */
interface CaptureStoreListener {
    fun loadAll(): MutableList<CaptureItem>
    fun add(capture: CaptureItem)
    fun remove(captureId: String)
}
