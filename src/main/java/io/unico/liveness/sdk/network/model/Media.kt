package io.unico.liveness.sdk.network.model

/** A media file of a folder on the analysis server, as its API returns it. No caller reads a field of it yet, so it declares none. */
class Media
