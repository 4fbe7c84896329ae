package io.unico.sdk.capture

/**
 * One of the two [ImageView] modules [DefaultImageViews] loads. No file says what it registers,
 * so it registers nothing: what it would provide resolves only where something else registers it.
 */
object SecondaryImageView : ImageView {
    override fun release() {
    }
}
