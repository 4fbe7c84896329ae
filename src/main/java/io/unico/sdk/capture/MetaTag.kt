package io.unico.sdk.capture

/** A meta tag of a [LicenseResponse]. */
class MetaTag
