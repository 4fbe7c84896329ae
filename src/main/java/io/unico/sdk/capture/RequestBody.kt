package io.unico.sdk.capture

/** The body of an authorized request ([AuthorizedRequestRemoteSource]): the one value it sends. */
internal class RequestBody(val value: String)
