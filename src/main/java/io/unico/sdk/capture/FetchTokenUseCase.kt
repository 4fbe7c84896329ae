/*
 * Fetches a token for a device token and catch id by passing both directly to the data source and
 * returning its outcome.
 */
package io.unico.sdk.capture

class FetchTokenUseCase(
    private val dataSource: TokenDataSource
) {
    suspend fun execute(
        deviceToken: String,
        catchId: String
    ): Outcome<String> {
        return dataSource.fetchToken(deviceToken, catchId)
    }
}
