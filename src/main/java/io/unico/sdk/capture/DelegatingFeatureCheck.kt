/*
 * Reports enabled exactly when the wrapped FeatureState is active.
 */
package io.unico.sdk.capture

class DelegatingFeatureCheck(private val source: FeatureState) : FeatureCheck {

    override fun isEnabled(): Boolean {
        return source.isActive()
    }

}
