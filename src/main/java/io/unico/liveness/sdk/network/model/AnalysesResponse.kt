package io.unico.liveness.sdk.network.model

/** An analysis of a folder, as the analysis server's API returns it. No caller reads a field of it yet, so it declares none. */
class AnalysesResponse
