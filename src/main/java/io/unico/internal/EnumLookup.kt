/*
 * Finds the first KeyedOption whose key equals the string, or null.
 */
package io.unico.internal

internal object EnumLookup : (String) -> KeyedOption? {
    override fun invoke(value: String): KeyedOption? {
        return KeyedOption.values().firstOrNull { it.key == value }
    }
}
