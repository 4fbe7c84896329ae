package io.unico.internal

/** Holds the results that ResultPollerTask fetched, in the order they came. */
internal object GlobalsProvider {
    private val results = ArrayList<JasmineResult>()

    /** Keeps [batch]; true once it is stored. */
    fun storeBatch(batch: List<JasmineResult>): Boolean = synchronized(results) {
        results.addAll(batch)
    }
}
