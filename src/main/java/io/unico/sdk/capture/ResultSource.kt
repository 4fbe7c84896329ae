package io.unico.sdk.capture

/** Source read by [SourceResultLoader]. */
interface ResultSource {
    suspend fun fetch(): LoadResult<*>
}
