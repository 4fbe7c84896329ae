package io.unico.sdk.capture

/** Looked up in the registry by [StepProvider] (the registry's provider for [Step]); callers use no members of it. */
interface StepSource
