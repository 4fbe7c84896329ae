/*
 * Loads a result by handing the call straight to the wrapped source's fetch.
 */
package io.unico.sdk.capture

internal class SourceResultLoader(
    private val source: ResultSource,
) : ResultLoader {
    override suspend fun load(): LoadResult<*> = source.fetch()
}
