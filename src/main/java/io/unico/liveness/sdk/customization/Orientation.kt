package io.unico.liveness.sdk.customization

/** The side of the face frame a hint gradient starts from. */
enum class Orientation {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
