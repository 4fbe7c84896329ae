package io.unico.sdk.capture

/**
 * Meets ResultLoader by handing each load straight to the repository's fetch result.
 */
class RepositoryResultLoader(private val repository: ResultRepository) : ResultLoader {
    override suspend fun load(): LoadResult<*> {
        return repository.fetch()
    }
}
