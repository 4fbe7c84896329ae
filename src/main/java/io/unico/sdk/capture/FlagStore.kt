package io.unico.sdk.capture

/** Keeps one boolean flag. */
interface FlagStore {
    var flag: Boolean
}
