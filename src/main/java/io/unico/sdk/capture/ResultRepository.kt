package io.unico.sdk.capture

/** Repository read by [RepositoryResultLoader]. */
interface ResultRepository {
    suspend fun fetch(): LoadResult<*>
}
