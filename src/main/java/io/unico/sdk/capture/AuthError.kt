package io.unico.sdk.capture

/** The error of an [AuthResult.Failure]: its code, if it has one ([HostSetupTask] maps it with [CaptureError.fromCode]). */
class AuthError(private val code: Int?) {
    fun code(): Int? = code
}
