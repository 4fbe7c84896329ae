package io.unico.sdk.capture

/** Named only as a type, by [DispatchListFilter]; they use no members of it. */
class DispatchItem
