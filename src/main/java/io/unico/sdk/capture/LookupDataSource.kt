package io.unico.sdk.capture

/** Source behind [LookupRepositoryImpl]: looks a key up. */
interface LookupDataSource {
    suspend fun lookup(key: String?): Outcome<LookupResult>
}
