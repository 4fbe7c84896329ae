package io.unico.sdk.capture

/** Named only as a type, by [NodeHrefFetcher]; they use no members of it. */
class NodeHref
