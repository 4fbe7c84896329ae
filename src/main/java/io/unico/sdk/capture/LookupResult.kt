package io.unico.sdk.capture

/** Named only as a type, by [LookupRepository] and [LookupDataSource]; they use no members of it. */
class LookupResult
