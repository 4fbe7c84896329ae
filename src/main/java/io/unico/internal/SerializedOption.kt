package io.unico.internal

/**
 * An option read from JSON by its serialized name (MeasuredWidthAdapter). No caller in this copy
 * names one of its constants, so none is declared here.
 */
enum class SerializedOption {
    ;

    /** The option's name in JSON. */
    fun serializedName(): String = name
}
