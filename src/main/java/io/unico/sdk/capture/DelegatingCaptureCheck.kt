/*
 * Implements CaptureCheck by forwarding both calls unchanged to the CaptureCheckBackend given at
 * construction.
 */
package io.unico.sdk.capture

class DelegatingCaptureCheck(private val backend: CaptureCheckBackend) : CaptureCheck {
    override fun lastResult(): Boolean? {
        return backend.currentResult()
    }

    override fun check(callback: CaptureCheckInput): Boolean {
        return backend.evaluate(callback)
    }
}
