package io.unico.sdk.capture

/** Keeps the token of a successful authentication ([HostSetupTask], when [FeatureFlag.STORE_TOKEN] is on). */
interface TokenStore {
    fun save(token: String)
}
