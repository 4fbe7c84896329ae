package io.unico.sdk.capture

/** Source of the session token for a device token and a catch id. */
interface TokenDataSource {
    suspend fun fetchToken(deviceToken: String, catchId: String): Outcome<String>
}
