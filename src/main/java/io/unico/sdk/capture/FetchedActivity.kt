package io.unico.sdk.capture

/** Named only as a type, by [ActivityFetcher]; they use no members of it. */
class FetchedActivity
