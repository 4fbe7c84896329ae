package io.unico.sdk.capture

/** Looked up in the registry by [ReferrerProvider]; callers use no members of it. */
interface Referrer
