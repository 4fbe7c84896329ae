package io.unico.internal

internal object AnalysisMatcher : (String) -> getAnalyses? {
    override fun invoke(from: String): getAnalyses? {
        return getAnalyses.values().firstOrNull { it.dispatchDisplayHint() == from }
    }
}
