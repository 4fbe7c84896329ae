package io.unico.internal

/**
 * An option read from a JSON list by its key (KeyedOptionListAdapter, EnumLookup). No caller in this
 * copy names one of its constants, so none is declared here.
 */
enum class KeyedOption {
    ;

    /** The option's key in JSON. */
    val key: String
        get() = name
}
