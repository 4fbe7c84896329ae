package io.unico.sdk.capture

/** Fetches the response of a query. */
interface QueryDataSource {
    suspend fun fetch(param: String): Outcome<QueryResponse>
}
