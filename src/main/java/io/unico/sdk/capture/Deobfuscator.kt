package io.unico.sdk.capture

/** Holds the (empty) table a [Decoder] is built with; it decodes nothing. */
class Deobfuscator(val table: String)
