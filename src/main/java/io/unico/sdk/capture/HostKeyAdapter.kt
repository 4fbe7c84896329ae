package io.unico.sdk.capture

class HostKeyAdapter(private val storage: KeyStorage) :
    AutoFitTextureView {

    override fun key(): String {
        return storage.readKey()
    }

    override fun key(s: String) {
        storage.writeKey(s)
    }
}
