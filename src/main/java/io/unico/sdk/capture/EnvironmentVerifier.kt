package io.unico.sdk.capture

/** Looked up in the registry by [EnvironmentVerifierProvider]; checks a value against an environment's key. */
interface EnvironmentVerifier {
    /** Whether [value] verifies against [key]; a null key is the one of no known environment. */
    fun verify(value: String?, key: VerificationKey?): Boolean
}
