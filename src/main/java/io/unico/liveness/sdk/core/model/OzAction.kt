package io.unico.liveness.sdk.core.model

/**
 * A liveness action the user is asked to perform. Actions travel between screens as their
 * ordinals, so the order of the constants is part of the contract.
 */
enum class OzAction {
    Smile,
    EyeBlink,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight,
    Scan,
    OneShot,
    Blank
}
