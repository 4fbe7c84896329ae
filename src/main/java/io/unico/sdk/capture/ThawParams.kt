package io.unico.sdk.capture

/** Named only as a type, by [ThawCallback]; they use no members of it. */
class ThawParams
