/*
 * Checks a string against the verification key for the configured environment and records
 * VERIFICATION_FAILED on the SdkSetting whenever the check returns false.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.Environment

class EnvironmentValidator(
    private val environment: Environment?,
    private val sdkSetting: SdkSetting
) {

    /**
     * The provider runs once, on the first verifier() call of this instance, so a missing
     * registration only surfaces when validate is first called.
     */
    private val verifierHolder = lazy(EnvironmentVerifierProvider)

    /**
     * A null environment, or any value other than the three listed, verifies with a null key.
     */
    private fun verifyFor(s: String?, environment: Environment?) = when (environment) {
        Environment.PROD -> verifier().verify(s, VerificationKey.PRODUCTION)
        Environment.UAT -> verifier().verify(s, VerificationKey.UAT)
        Environment.DEV -> verifier().verify(s, VerificationKey.DEVELOPMENT)
        else -> verifier().verify(s, null)
    }


    /**
     * The Boolean is returned unchanged either way; only the false case also sets the error.
     */
    fun validate(s: String?) = verifyFor(s, environment)
        .also { if (!it) sdkSetting.setError(CaptureError.VERIFICATION_FAILED) }

    private fun verifier() = verifierHolder.value
}
