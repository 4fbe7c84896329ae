package io.unico.sdk.capture

/** An action run only when its feature is on ([FeatureGatedAction]). */
interface ToggledAction {
    fun execute()
}
