package io.unico.sdk.capture

/** Named only as a type, by [StartCheck]; they use no members of it. */
class StartParams
