package io.unico.sdk.capture

/** The loader's injections that [CaptureSdkModule] holds ([UnicoCheckLoaderProvider]); callers use no members of it. */
interface UnicoCheckLoaderInjections
