package io.unico.sdk.capture

/** Where a list of strings is read from and written to. */
interface StringListSource {
    fun readList(): List<String>
    fun writeList(list: List<String>)
}
