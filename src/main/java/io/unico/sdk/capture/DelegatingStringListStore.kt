/*
 * Forwards each string-list read and write to the wrapped source, keeping no state of its own.
 */
package io.unico.sdk.capture

internal class DelegatingStringListStore(
    private val source: StringListSource
) : StringListStore {
    override fun getValues(): List<String> {
        return source.readList()
    }

    /**
     * The list is handed on as given, with no copy or check made here.
     */
    override fun setValues(list: List<String>) {
        source.writeList(list)
    }
}
