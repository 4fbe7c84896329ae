package io.unico.liveness.sdk.network.model

/** The analyses asked of the analysis server for a folder. No caller reads a field of it yet, so it declares none. */
class AnalysesRequest
