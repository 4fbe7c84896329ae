package io.unico.sdk.capture

/** Loads a result; implemented by [RepositoryResultLoader] and [SourceResultLoader]. */
interface ResultLoader {
    suspend fun load(): LoadResult<*>
}
