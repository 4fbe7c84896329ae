package io.unico.sdk.capture

/** The instance [ModuleInjector] registers, built over a [Deobfuscator]; it decodes nothing. */
class Decoder(val deobfuscator: Deobfuscator)
