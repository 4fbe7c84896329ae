/*
 * Returns a new CaptureConfig, built with its no-argument constructor, on every invoke.
 */
package io.unico.sdk.capture

@Suppress("UNCHECKED_CAST")
internal object ColorBackgroundProvider : () -> Any? {

    override fun invoke(): Any? {
        val result = colorBackground()
        return result
    }

    fun colorBackground() =  CaptureConfig()
}
