package io.unico.sdk.capture

/** Named only as a type, by [SizeInfoSource]; they use no members of it. */
class SizeInfo
