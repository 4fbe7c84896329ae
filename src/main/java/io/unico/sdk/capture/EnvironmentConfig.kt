package io.unico.sdk.capture

/** The environment the SDK talks to: its server's base URL. */
interface EnvironmentConfig {
    fun baseUrl(): String
}
