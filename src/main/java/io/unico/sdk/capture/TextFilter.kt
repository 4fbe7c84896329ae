/*
 * Passes each text received through onText to the wrapped texture view as its label.
 */
package io.unico.sdk.capture

class TextFilter(private val textureView: AutoFitTextureView) : TextReceiver {

    override suspend fun onText(s: String) {
        textureView.setLabel(s)
    }
}
