package io.unico.sdk.capture

/** Runs one device check ([CheckRequest]) and tells its [CheckResult]. */
interface CheckEvaluator {
    fun evaluate(request: CheckRequest): CheckResult
}
