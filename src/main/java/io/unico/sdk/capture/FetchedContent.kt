package io.unico.sdk.capture

/** Named only as a type, by [AsyncTextFetcher], [Fetcher]; they use no members of it. */
class FetchedContent
