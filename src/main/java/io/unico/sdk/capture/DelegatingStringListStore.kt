package io.unico.sdk.capture

class DelegatingStringListStore(
    private val source: StringListSource
) : StringListStore {
    override fun getList(): List<String> {
        return source.readList()
    }

    override fun putList(list: List<String>) {
        source.writeList(list)
    }
}
