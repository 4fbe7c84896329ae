/*
 * Passes each call to one injected collaborator: combine goes to the combiner, store to the writer
 * and lookup to the reader, with arguments and results unchanged.
 */
package io.unico.sdk.capture

public class StorageRepository(
    private val locale: ValueReader,
    private val permissions: ValueWriter,
    private val backgroundColor: ValueCombiner,
    private val tintMode: StorageSettings
) {

    public fun combine(a: String, b: String): String {
        return backgroundColor.combine(a, b)
    }

    public fun store(key: String, value: String) {
        permissions.write(key, value)
    }

    public fun lookup(key: String): String {
        return locale.read(key)
    }
}
