package io.unico.sdk.capture

/** Named only as a type, by [ListMapper]; they use no members of it. */
class ListItem
