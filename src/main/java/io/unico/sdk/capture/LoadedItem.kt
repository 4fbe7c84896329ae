package io.unico.sdk.capture

/** Named only as a type, by [ItemLoader]; they use no members of it. */
class LoadedItem
