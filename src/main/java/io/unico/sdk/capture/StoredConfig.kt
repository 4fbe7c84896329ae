package io.unico.sdk.capture

/** Named only as a type, by [ConfigHolder]; they use no members of it. */
class StoredConfig
