package io.unico.sdk.capture

/** Status of a [CheckResult]: the check found the device out, passed, or could not run. */
enum class CheckStatus { DETECTED, PASSED, FAILED }
