package io.unico.sdk.capture

class DoubleReaderSupplier(private val reader: DoubleReader) : ValueSupplier {

    private fun readValue(): Double? {
        return reader.read()
    }

    /**
     * Returns the reader's result unchanged, so a null read yields null.
     */
    override fun supply(): Any? {
        return readValue()
    }
}
