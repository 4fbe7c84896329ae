/*
 * Implements LookupRepository by handing each key, including null, straight to the data source and
 * returning its Outcome unchanged.
 */
package io.unico.sdk.capture

class LookupRepositoryImpl(private val dataSource: LookupDataSource): LookupRepository {
    override suspend fun lookup(key: String?): Outcome<LookupResult> {
        return dataSource.lookup(key)
    }
}
