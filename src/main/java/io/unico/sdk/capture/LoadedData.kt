package io.unico.sdk.capture

/** Named only as a type, by [StringLoader]; they use no members of it. */
class LoadedData
