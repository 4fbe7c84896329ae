package io.unico.sdk.capture

/** The response of an authorized request ([AuthorizedRequestRemoteSource]); callers use no members of it. */
class RequestResponse
