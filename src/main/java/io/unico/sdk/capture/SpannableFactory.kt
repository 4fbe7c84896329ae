package io.unico.sdk.capture

/** Looked up in the registry by [SpannableFactoryProvider]; callers use no members of it. */
interface SpannableFactory
