package io.unico.liveness.sdk.network.model

/** The metadata of a folder on the analysis server, as its API returns it. No caller reads a field of it yet, so it declares none. */
class MetaData
