/*
 * Forwards each load request unchanged to its StringSource and returns that result.
 */
package io.unico.sdk.capture

class SourceStringLoader internal constructor(
    private val source: StringSource
) {

    suspend fun load(
        request: LoadRequest
    ): LoadResult<String> {
        return source.load(request)
    }
}
