package io.unico.sdk.capture

class KeyDecoder {
    companion object {
        // Base64-decodes the given string.
        @JvmStatic
        fun decode(keySet: String): ByteArray
                = com.nimbusds.jose.util.a_2(keySet).a()

    }
}
