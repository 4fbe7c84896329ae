package io.unico.internal

/**
 * Named array functions (FloatArray to Float, as Sum, First, MaxWithSecond ... are) that
 * PostProcessedPrimary and PostProcessedSecondary combine. Which function each name stands for no
 * file of this copy shows: the program binds each one; an unbound one fails when asked for.
 */
internal enum class ArrayFunction {
    POST_PROCESS,
    PRIMARY_SOURCE,
    SECONDARY_SOURCE;

    @Volatile
    private var bound: ((FloatArray) -> Float)? = null

    fun bind(function: (FloatArray) -> Float) {
        bound = function
    }

    fun function(): (FloatArray) -> Float =
        bound ?: throw IllegalStateException("ArrayFunction.$name: no function is bound")
}
