package com.privora.acessobio_android.exceptions

/**
 * Exceção lançada pelo Unico Check
 */

class UnicoCheckException(message: String?) : RuntimeException(message) {

    // Todas as instâncias são consideradas iguais entre si
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes, so an instance of a subclass never equals this one.
        if (UnicoCheckException::class.java != other?.javaClass) return false
        return true
    }

    /**
     * Every instance gets the same hash, which matches equals ignoring the message.
     */
    override fun hashCode(): Int = UnicoCheckException::class.java.hashCode()
}
