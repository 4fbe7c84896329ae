package io.unico.sdk.capture

/** How [ValueEncoder] encodes a value. */
enum class EncodeMode {
    DEFAULT,
}
