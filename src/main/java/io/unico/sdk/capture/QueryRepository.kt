package io.unico.sdk.capture

/** Runs a query and gives its [Outcome]. */
interface QueryRepository {
    suspend fun query(param: String): Outcome<QueryResponse>
}
