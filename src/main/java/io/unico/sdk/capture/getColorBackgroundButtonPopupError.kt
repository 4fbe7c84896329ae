package io.unico.sdk.capture

/** Takes the entries [createAccessibilityNodeInfo] gathered; null when it gives no answer. */
interface getColorBackgroundButtonPopupError {
    fun iAcessoBioSelfie(items: MutableList<StoredEntry>): Boolean?
}
