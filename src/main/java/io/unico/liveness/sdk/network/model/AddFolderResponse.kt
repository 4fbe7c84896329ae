package io.unico.liveness.sdk.network.model

/** The answer of the analysis server's API to a new folder. No caller reads a field of it yet, so it declares none. */
class AddFolderResponse
