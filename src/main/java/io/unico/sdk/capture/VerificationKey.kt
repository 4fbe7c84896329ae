package io.unico.sdk.capture

/** The key an [EnvironmentVerifier] checks against: one for each backend environment. */
enum class VerificationKey { PRODUCTION, UAT, DEVELOPMENT }
