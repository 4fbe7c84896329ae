package io.unico.liveness.sdk.analysis.entity

/**
 * The resolution an analysis server gave a folder or an analysis. [RequestResult] parcels it by
 * [name] and reads it back with [valueOf]; no caller in this copy names one of its constants, so
 * none is declared here.
 */
enum class Resolution
