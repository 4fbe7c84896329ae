package io.unico.sdk.capture

/** Key and IV as text (UTF-8), from a [KeyMaterialProvider]; null when missing. */
interface KeyMaterial {
    fun keyText(): String?
    fun ivText(): String?
}
