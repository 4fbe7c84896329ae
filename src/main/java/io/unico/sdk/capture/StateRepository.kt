package io.unico.sdk.capture

/** The repository of the capture's saved state ([SaveStateRetriever]). */
interface StateRepository
