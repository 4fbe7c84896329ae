package io.unico.sdk.capture

/** Named only as a type, by [ResultCountFetcher]; they use no members of it. */
class ResultCount
