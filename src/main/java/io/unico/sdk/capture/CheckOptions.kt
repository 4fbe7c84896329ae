package io.unico.sdk.capture

/** Named only as a type, by [Validator]; they use no members of it. */
class CheckOptions
