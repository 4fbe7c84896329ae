package io.unico.sdk.capture

/** Something drawn over a view of the capture screen, attached under the view's key. */
interface PreviewOverlay {
    fun attach(key: String, group: ViewGroup)
}
