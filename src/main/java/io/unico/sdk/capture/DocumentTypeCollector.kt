/*
 * Adds each incoming DocumentType to the DOCUMENT_TYPES list of every store the provider returns,
 * creating the list in a store that lacks one. A null input returns null and changes nothing;
 * otherwise the result is true.
 */
package io.unico.sdk.capture

class DocumentTypeCollector(private val provider: StoreProvider) : ValueHandler {

    private var documentTypes = mutableListOf<Any>()

    private fun collect(type: DocumentType?): Boolean? {
        type?.let {
            provider.stores().forEach { quality: ObjectStore ->
                val storeKey = StoreKey.DOCUMENT_TYPES
                // The stored list is mutated in place and then written back under the same key.
                val stored = quality.read(storeKey.keyName()) as MutableList<Any>?

                if (stored == null) {
                    documentTypes = mutableListOf(type)
                    quality.write(storeKey.keyName(), documentTypes)
                } else {
                    // After the loop, documentTypes holds the list of the last store processed.
                    documentTypes = stored
                    stored.add(type)
                    quality.write(storeKey.keyName(), documentTypes)
                }
            }

            return true
        }

        return null
    }

    override fun handle(obj: Any?): Any? {
        // A non-null object that is not a DocumentType causes a ClassCastException here.
        return collect(obj as DocumentType?)
    }
}
