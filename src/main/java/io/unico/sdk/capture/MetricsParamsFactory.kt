/*
 * Each invocation returns the result of a fresh DefaultMetricsParams() call.
 */
package io.unico.sdk.capture

internal object MetricsParamsFactory :
    () -> MetricsParams {
    override fun invoke(): MetricsParams {
        return DefaultMetricsParams()
    }
}
