package io.unico.sdk.capture

/** The response of a query ([QueryRepository]). */
class QueryResponse
