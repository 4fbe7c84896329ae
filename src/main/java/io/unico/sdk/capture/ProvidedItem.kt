package io.unico.sdk.capture

/** Named only as a type, by [ItemProvider]; they use no members of it. */
class ProvidedItem
