/*
 * Exposes the wrapped ValueFetcher's fetch result through value().
 */
package io.unico.sdk.capture

class FetcherAdapter(
    private val fetcher: ValueFetcher,
) {
    fun value(): String = fetcher.fetch()
}
