package io.unico.sdk.capture

/** Checks the host environment before a capture; the core takes it at construction. */
interface EnvironmentChecker
