package io.unico.sdk.capture

/** Named only as a type, by [ItemLoader], [SourceStringLoader]; they use no members of it. */
class LoadRequest
