package io.unico.sdk.capture

/**
 * Flags of [InjectionFlagsProvider]: six checks read at start (each a hidden call on
 * the context), and the last one set when the monitor reports a mismatch.
 */
class InjectionFlags(
    val check1: Boolean,
    val check2: Boolean,
    val check3: Boolean,
    val check4: Boolean,
    val check5: Boolean,
    val check6: Boolean,
    private var mismatched: Boolean,
) {
    fun setMismatch(value: Boolean) {
        mismatched = value
    }

    fun isMismatched(): Boolean = mismatched
}
