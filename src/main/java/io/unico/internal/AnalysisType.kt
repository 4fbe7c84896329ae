package io.unico.internal

/**
 * A kind of analysis, read from JSON by its wire name (AnalysisListAdapter, AnalysisMatcher). No
 * caller in this copy names one of its constants, so none is declared here.
 */
enum class AnalysisType {
    ;

    /** The name the analysis has in JSON. */
    fun dispatchDisplayHint(): String = name
}
