/*
 * Implements QueryRepository by passing each query parameter unchanged to the injected
 * QueryDataSource's fetch.
 */
package io.unico.sdk.capture

class QueryRepositoryImpl(private val delegate: QueryDataSource) : QueryRepository {
    override suspend fun query(param: String): Outcome<QueryResponse> = delegate.fetch(param)
}
