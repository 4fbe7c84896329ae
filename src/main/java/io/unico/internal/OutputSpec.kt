package io.unico.internal

/**
 * One output of a multi-output model (MultiOutputImageModel): the index of its output tensor, the
 * buffer the interpreter writes it into, and how that buffer is read back as a [ModelOutput].
 */
interface OutputSpec {
    fun outputIndex(): Int

    fun createBuffer(): Any

    /** The output read from [buffer], or null when it holds none. */
    fun decode(buffer: Any): ModelOutput?
}
