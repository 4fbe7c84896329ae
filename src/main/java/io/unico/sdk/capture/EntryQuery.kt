package io.unico.sdk.capture

/** Named only as a type, by [Store]; they use no members of it. */
class EntryQuery
