package io.unico.sdk.capture

/** Named only as a type, by [ItemLoader], [StringLoader]; they use no members of it. */
class LoadRequest
