package io.unico.sdk.capture

/** Named only as a type, by [CaptureSearchCallback]; they use no members of it. */
class SearchParams
