package io.unico.sdk.capture

/** Named only as a type, by [ResultFetcher]; they use no members of it. */
class FetchResponse
