package io.unico.sdk.capture

/** Named only as a type, by [MessageHandler]; they use no members of it. */
class MessageRequest
