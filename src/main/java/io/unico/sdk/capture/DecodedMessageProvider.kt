package io.unico.sdk.capture

/** The [MessageProvider] of a registered [DecodedErrorMessage] (DecodedErrorThrower builds it). */
class DecodedMessageProvider(private val message: DecodedErrorMessage) : MessageProvider
