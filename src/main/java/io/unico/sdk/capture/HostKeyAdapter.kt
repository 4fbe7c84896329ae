/*
 * Serves label reads and writes from the wrapped KeyStorage, so getLabel returns whatever the last
 * writeKey stored and setLabel passes the value straight through.
 */
package io.unico.sdk.capture

class HostKeyAdapter(private val storage: KeyStorage) :
    AutoFitTextureView {

    override fun getLabel(): String {
        return storage.readKey()
    }

    override fun setLabel(s: String) {
        storage.writeKey(s)
    }
}
