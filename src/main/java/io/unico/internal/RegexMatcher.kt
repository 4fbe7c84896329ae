package io.unico.internal

/** Matches a text against a pattern for callers that reach it through a dispatch code. */
internal object RegexMatcher {
    // Code (first + second) 1: args[0] (a Regex) matches the whole of args[1] (a String).
    @JvmStatic
    fun dispatch(args: Array<Any>, first: Int, second: Int, third: Int): Any = when (first + second) {
        1 -> (args[0] as Regex).matches(args[1] as CharSequence)
        else -> throw IllegalArgumentException("unknown RegexMatcher dispatch code")
    }
}
