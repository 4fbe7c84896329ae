package io.unico.sdk.capture

/** The texts a [StringDecoder] hands out; a null text means the built-in default. */
interface CaptureTextConfig {
    fun getPrimaryText(): String?
    fun getSecondaryText(): String?
    fun getTertiaryText(): String?
}
