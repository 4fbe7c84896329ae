package io.unico.sdk.capture

/** A request that failed; named only as a type, by [FailedRequestReporter] and [FailedRequestParser]; they use no members of it. */
class FailedRequest
