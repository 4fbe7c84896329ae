package io.unico.sdk.capture

/** Named only as a type, by [OutlineProviderFactory]; they use no members of it. */
interface OutlineProvider
