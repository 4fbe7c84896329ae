package io.unico.internal

/** Where the liveness analysis runs: on the server (the standard mode, which the liveness screen asks for), or on the device when the licence allows it. */
enum class LaunchMode {
    STANDARD,
    ON_DEVICE
}
