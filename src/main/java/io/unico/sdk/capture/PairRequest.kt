package io.unico.sdk.capture

/** Named only as a type, by [PairProvider]; they use no members of it. */
class PairRequest
