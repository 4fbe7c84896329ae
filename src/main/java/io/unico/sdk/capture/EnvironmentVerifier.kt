package io.unico.sdk.capture

/** Looked up in the registry by [EnvironmentVerifierProvider]; callers use no members of it. */
interface EnvironmentVerifier
