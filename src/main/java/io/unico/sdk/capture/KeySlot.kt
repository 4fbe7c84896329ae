package io.unico.sdk.capture

/** The fixed keys [PayloadCipher] can decrypt with; their key tables are empty in this copy. */
enum class KeySlot(private val key: ByteArray) {
    PRIMARY(byteArrayOf()),
    SECONDARY(byteArrayOf());

    fun keyBytes(): ByteArray = key
}
