/*
 * Supplies a StoredValue by suspending on the store's read.
 */
package io.unico.sdk.capture

class SuspendingCodec(
    private val store: ValueStore,
) : ValueProvider {

    override suspend fun provide(): StoredValue = store.read()
}
