package io.unico.liveness.sdk.analysis.entity

/**
 * One analysis of a folder, of a [type]. NoMediaInAnalysisException names the type in its
 * message; no caller in this copy names one of the types, so none is declared.
 */
class Analysis(val type: Type) {
    enum class Type
}
