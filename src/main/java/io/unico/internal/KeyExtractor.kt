package io.unico.internal

/** Takes the Base64 body out of a PEM public key: drops the BEGIN/END marker lines and whitespace. */
internal object KeyExtractor {
    fun extractPublicKey(pem: String): String? =
        pem.replace(Regex("-----[^-]*-----"), "").replace(Regex("\\s"), "").ifEmpty { null }
}
