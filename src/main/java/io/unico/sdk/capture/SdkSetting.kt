package io.unico.sdk.capture

/** The SDK's settings as far as [EnvironmentValidator] uses them: where a failed check is recorded. */
interface SdkSetting {
    fun setError(error: CaptureError)
}
