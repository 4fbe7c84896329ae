package io.unico.sdk.capture

/** Named only as a type, by [RemoteSource] and [RequestUseCase]; they use no members of it. */
class ResultPayload
