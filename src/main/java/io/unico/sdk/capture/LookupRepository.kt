package io.unico.sdk.capture

/** Looks a key up; implemented by [LookupRepositoryImpl]. */
interface LookupRepository {
    suspend fun lookup(key: String?): Outcome<LookupResult>
}
