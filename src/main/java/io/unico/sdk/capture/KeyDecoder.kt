/*
 * Turns a Base64 key-set string into raw bytes through one Java-callable static call.
 */
package io.unico.sdk.capture

class KeyDecoder {
    companion object {
        // Base64-decodes the given string.
        @JvmStatic
        fun decode(keySet: String): ByteArray
                = com.nimbusds.jose.util.Base64(keySet).decode()

    }
}
