package io.unico.sdk.capture

/** Named only as a type, by [StoredItemRepository]; they use no members of it. */
class StoredItem
