/*
 * Passes fetch straight through to the wrapped ResultSource, adding nothing.
 */
package io.unico.sdk.capture

class SourceResultFetcher(private val resultSource: ResultSource) {

    fun fetch(): FetchResult = resultSource.fetch()
}
