/*
 * Suspends until the focus data source loads a FocusResult, then returns that result.
 */
package io.unico.sdk.capture

class FocusRequester(private val source: FocusDataSource) {
    suspend fun requestFocus(): FocusResult = source.load()
}
