package io.unico.sdk.capture

/** Named only as a type, by [PayloadMapper]; they use no members of it. */
class MappedPayload
