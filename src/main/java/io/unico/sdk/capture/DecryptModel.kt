package io.unico.sdk.capture

/** Named only as a type, by [Decrypter]; they use no members of it. */
class DecryptModel
