package io.unico.sdk.capture

/** Keeps JSON texts by key ([CaptureItemRepository]). */
interface JsonStore {
    fun saveJson(key: String, json: String)
    fun loadJson(key: String): String?
}
