package io.unico.internal

/** Where the liveness analysis runs: on the server, or on the device when the licence allows it. */
enum class LaunchMode {
    SERVER_BASED,
    ON_DEVICE
}
