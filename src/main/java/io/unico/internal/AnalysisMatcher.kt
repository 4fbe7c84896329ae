/*
 * Maps a display hint string to the first AnalysisType whose hint equals it, or null.
 */
package io.unico.internal

internal object AnalysisMatcher : (String) -> AnalysisType? {
    override fun invoke(from: String): AnalysisType? {
        return AnalysisType.values().firstOrNull { it.dispatchDisplayHint() == from }
    }
}
